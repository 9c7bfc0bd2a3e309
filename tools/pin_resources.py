#!/usr/bin/env python3
"""Pins each resource that the res folders define to its id in the given R.java, so aapt gives exactly
those ids. Usage: pin_resources.py R.java OUT_RES_DIR RES_DIR... ; writes OUT_RES_DIR/values/public.xml
and ids.xml (aapt wants each pinned id declared in values)."""
import os, re, sys

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
file_types = {'anim', 'drawable', 'layout', 'color', 'xml', 'raw', 'menu'}
value_tags = {'string': 'string', 'dimen': 'dimen', 'color': 'color', 'style': 'style', 'attr': 'attr',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array'}
for res in res_dirs:
    for d in sorted(os.listdir(res)):
        base = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if base in file_types:
                defined.add((base, f.split('.')[0]))
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
            if base == 'values':
                for tag, name in re.findall(r'<([\w-]+)\s+name="(\w+)"', text):
                    if tag in value_tags:
                        defined.add((value_tags[tag], name))
                defined.update((t, n) for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text))

pinned = sorted(k for k in ids if k in defined)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as p:
    p.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    p.writelines('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n)]) for t, n in pinned)
    p.write('</resources>\n')
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as p:
    p.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    p.writelines('    <item type="id" name="%s"/>\n' % n for t, n in pinned if t == 'id')
    p.write('</resources>\n')
