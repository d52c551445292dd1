#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml for aapt v1 into OUT (the first -S of the build).

The Java id classes (src/main/java/app/resources/*.java)
hold the numbers the code uses; every resource the build holds under one of their names is pinned
to that number. aapt v1 aborts ("First type is not attr!") unless every type present in the merged
res has a pinned entry and slot 0x01 stays empty, so each other type gets one anchor in its slot.
Usage: pin_resources.py SRC_JAVA APP_RES AAR_DIR OUT
"""
import glob, os, re, sys

src, app_res, aar_dir, out = sys.argv[1:5]
CLASS_TYPE = {"ViewIds": "id", "Layout": "layout", "StringResources": "string", "DrawableRes": "drawable",
              "DimenRes": "dimen", "AnimRes": "anim", "ArrayRes": "array", "BoolRes": "bool", "ColorRes": "color"}
SLOT = {"animator": 0x02, "array": 0x03, "attr": 0x04, "bool": 0x05, "color": 0x06, "dimen": 0x07,
        "drawable": 0x08, "font": 0x09, "id": 0x0a, "integer": 0x0b, "interpolator": 0x0c, "layout": 0x0d,
        "menu": 0x0e, "mipmap": 0x0f, "string": 0x10, "style": 0x11, "xml": 0x12, "anim": 0x13, "raw": 0x14,
        "plurals": 0x15}

# name -> value per type, from the id classes
pinned = {t: {} for t in SLOT}
for path in glob.glob(os.path.join(src, "app/resources/*.java")):
    text = open(path, encoding="utf-8").read()
    cls = re.search(r"\bclass\s+(\w+)\s*\{", text).group(1)
    if cls == "Styleable":
        arrays = dict(re.findall(r"int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}", text))
        for field, index in re.findall(r"int\s+(\w+)\s*=\s*(\d+)\s*;", text):
            array, _, attr = field.partition("_")
            if array in arrays and not attr.startswith("android_"):
                value = arrays[array].split(",")[int(index)].strip()
                if value.isdigit():
                    pinned["attr"][attr] = int(value)
    elif cls in CLASS_TYPE:
        for name, value in re.findall(r"int\s+(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;", text):
            pinned[CLASS_TYPE[cls]][name] = int(value, 0)


def res_names(res_dir):
    """{type: set(names)} of one res folder."""
    found = {}
    add = lambda t, n: found.setdefault(t, set()).add(n)
    for d in glob.glob(os.path.join(res_dir, "*")):
        kind = os.path.basename(d).split("-")[0]
        for f in glob.glob(os.path.join(d, "*")):
            name = os.path.basename(f).split(".")[0]
            if kind != "values":
                add(kind, name)
                if f.endswith(".xml"):
                    for i in re.findall(r'@\+id/(\w+)', open(f, encoding="utf-8", errors="replace").read()):
                        add("id", i)
                continue
            text = open(f, encoding="utf-8", errors="replace").read()
            text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
            for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m or tag in ("public", "enum", "flag") or (tag == "item" and "type=" not in attrs):
                    continue
                t = re.search(r'\btype="(\w+)"', attrs).group(1) if tag == "item" else tag
                t = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(t, t)
                if t and ":" not in m.group(1):
                    add(t, m.group(1))
    return found


app = res_names(app_res)
merged = {}
for d in [app_res] + glob.glob(os.path.join(aar_dir, "*/res")):
    for t, names in res_names(d).items():
        merged.setdefault(t, set()).update(names)

# view ids named in the code are declared too, so that they exist and can be pinned
code = ""
for path in glob.glob(os.path.join(src, "**/*.java"), recursive=True):
    code += open(path, encoding="utf-8", errors="replace").read()
ids = (app.get("id", set()) | set(re.findall(r"\b(?:ViewIds|R\.id)\.(\w+)", code))) & set(pinned["id"])

lines = []
for t in sorted(merged, key=lambda t: SLOT.get(t, 0xff)):
    if t not in SLOT:
        sys.exit("pin_resources: resource type %s has no slot" % t)
    names = ids if t == "id" else app.get(t, set())
    pins = sorted((pinned[t][n], n) for n in names if n in pinned[t])
    if not pins:  # an anchor fixes the type's slot
        pins = [((0x7f << 24) | (SLOT[t] << 16), sorted(merged[t])[0])]
    for value, name in pins:
        if (value >> 16) & 0xff != SLOT[t]:
            sys.exit("pin_resources: %s/%s = 0x%08x is outside slot 0x%02x" % (t, name, value, SLOT[t]))
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, name, value))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))
with open(os.path.join(out, "values", "ids.xml"), "w") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n"
            % "\n".join('    <item type="id" name="%s" />' % n for n in sorted(ids)))
