#!/usr/bin/env python3
"""Packages the app's resources with aapt, keeping the ids that R.java gives.

R.java of the app stays its R. This script reads it, finds which of its names res/ (and the
pull-to-refresh library's res/, given as the first argument) define, and writes a values file of
<public> entries that pins each of those to R.java's id. aapt then packages target/<name>.ap_ and
writes the library's R; aapt's own R for the app is dropped, as R.java is compiled instead.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

APP_PACKAGE = 'com.garlavel.changxue'
LIB_PACKAGE = 'com.handmark.pulltorefresh.library'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_JAVA = 'src/main/java/com/garlavel/changxue/R.java'
FILE_TYPES = {'layout', 'drawable', 'anim', 'color', 'xml', 'raw', 'menu', 'mipmap', 'animator',
              'interpolator'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer', 'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable'}


def read_r_java():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined_resources(res_dirs):
    """Maps (type, name as R spells it) to the name as res/ spells it."""
    found = {}
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            for file in sorted(os.listdir(path)):
                full = os.path.join(path, file)
                if kind == 'values':
                    for el in ET.parse(full).getroot().iter():
                        name = el.get('name')
                        if not name:
                            continue
                        tag = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                        if tag:
                            found[(tag, name.replace('.', '_'))] = name
                elif kind in FILE_TYPES:
                    name = file.split('.')[0]
                    found[(kind, name)] = name
                    if file.endswith('.xml'):
                        for new_id in re.findall(r'@\+id/(\w+)', open(full, encoding='utf-8').read()):
                            found[('id', new_id)] = new_id
    return found


def main():
    ptr_res = sys.argv[1]
    target = 'target'
    res_copy = os.path.join(target, 'res')
    gen_dir = os.path.join(target, 'generated-sources', 'aapt')
    shutil.rmtree(res_copy, ignore_errors=True)
    shutil.rmtree(gen_dir, ignore_errors=True)
    shutil.copytree('src/main/res', res_copy)
    os.makedirs(gen_dir)

    r_ids = read_r_java()
    defined = defined_resources([res_copy, ptr_res])
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (kind, name), value in sorted(r_ids.items(), key=lambda item: item[1]):
        if kind == 'id':
            lines.append('    <item type="id" name="%s"/>' % name)
            lines.append('    <public type="id" name="%s" id="%s"/>' % (name, value))
        elif (kind, name) in defined:
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, defined[(kind, name)], value))
    lines.append('</resources>')
    with open(os.path.join(res_copy, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('\n'.join(lines) + '\n')

    subprocess.run(['aapt', 'package', '-f', '-M', 'src/main/AndroidManifest.xml', '-S', res_copy,
                    '-S', ptr_res, '--auto-add-overlay', '-I', FRAMEWORK,
                    '-F', os.path.join(target, 'changxue.ap_'), '-m', '-J', gen_dir,
                    '--extra-packages', LIB_PACKAGE], check=True)
    os.remove(os.path.join(gen_dir, *APP_PACKAGE.split('.'), 'R.java'))


if __name__ == '__main__':
    main()
