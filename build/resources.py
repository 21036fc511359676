#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt, keeping the ids that the committed R.java names.

R.java stays as committed, so each resource that src/main/res defines is pinned to R.java's id by a
<public> line in a values file generated into target/ (every id of R.java is declared there too).
aapt then packs manifest, resources and assets into target/parent.ap_, which the tests load; the R.java
that aapt writes is checked against the committed one.
"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
R_JAVA = os.path.join(ROOT, "src/main/java/com/drametro/parent/R.java")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TAGS = {"string": "string", "color": "color", "style": "style", "dimen": "dimen", "attr": "attr",
              "array": "array", "string-array": "array", "integer-array": "array", "drawable": "drawable",
              "bool": "bool", "integer": "integer", "plurals": "plurals"}


def r_ids(text):
    ids, kind = {}, None
    for line in text.splitlines():
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = m.group(2)
    return ids


def defined():
    found = set()
    for folder in sorted(os.listdir(RES)) if os.path.isdir(RES) else []:
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            for el in ET.parse(os.path.join(path, name)).getroot().iter():
                if el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), el.get("name")))
                elif el.tag in VALUE_TAGS and el.get("name") and not el.get("name").startswith("android:"):
                    found.add((VALUE_TAGS[el.tag], el.get("name")))
    return found


def main():
    with open(R_JAVA, encoding="utf-8") as f:
        ids = r_ids(f.read())
    have = defined()
    out = os.path.join(TARGET, "public-res/values")
    os.makedirs(out, exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name in ids.get("id", {}):
        lines.append('    <item type="id" name="%s"/>' % name)
    for kind, names in ids.items():
        for name, value in names.items():
            if kind == "id" or (kind, name) in have:
                lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
    lines.append("</resources>")
    with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    gen = os.path.join(TARGET, "aapt-r")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-S", RES,
           "-S", os.path.join(TARGET, "public-res"), "-I", FRAMEWORK, "-J", gen,
           "-F", os.path.join(TARGET, "parent.ap_")]
    if os.path.isdir(ASSETS):
        cmd[3:3] = ["-A", ASSETS]
    subprocess.run(cmd, check=True)
    made_r = [os.path.join(d, "R.java") for d, _, files in os.walk(gen) if "R.java" in files][0]
    with open(made_r, encoding="utf-8") as f:
        made = r_ids(f.read())
    wrong = ["%s.%s" % (kind, name) for kind, names in made.items() for name, value in names.items()
             if ids.get(kind, {}).get(name, value) != value or name not in ids.get(kind, {})]
    if wrong:
        sys.exit("resources missing from R.java or off its ids: " + ", ".join(wrong))


if __name__ == "__main__":
    main()
