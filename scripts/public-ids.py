#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ holds to the id the committed R.java gives it.

aapt rejects a <public> for a resource that res/ lacks, so only what res/ holds is pinned.
Usage: public-ids.py <project basedir>
"""
import glob, os, re, sys

base = sys.argv[1] if len(sys.argv) > 1 else "."
res = os.path.join(base, "src/main/res")
r_java = open(os.path.join(base, "src/main/java/tr/valrizo/fiori/R.java")).read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    kind = block.group(1)
    if kind == "styleable":
        continue
    for name, value in re.findall(r"public static final int (\w+) = (\d+);", block.group(2)):
        ids[(kind, name)] = int(value)

held = set()
for path in glob.glob(os.path.join(res, "*", "*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path)
    if folder == "values":
        if name == "public.xml":
            continue
        text = open(path, encoding="utf-8").read()
        for tag, rname in re.findall(r"<(\w+(?:-array)?)\s+name=\"([^\"]+)\"", text):
            kind = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(tag, tag)
            if kind:
                held.add((kind, rname.replace(".", "_")))
        for kind, rname in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
            held.add((kind, rname))
        for rname in re.findall(r"<attr\s+name=\"(\w+)\"", text):
            held.add(("attr", rname))
    else:
        held.add((folder, name.split(".")[0]))
        if folder in ("layout", "menu") and name.endswith(".xml"):
            for rname in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()):
                held.add(("id", rname))

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         "<!-- Written by scripts/public-ids.py from the committed R.java: do not edit. -->", "<resources>"]
for kind, name in sorted(held & ids.keys()):
    lines.append(f'    <public type="{kind}" name="{name}" id="0x{ids[(kind, name)]:08x}"/>')
lines.append("</resources>")
out = os.path.join(res, "values", "public.xml")
text = "\n".join(lines) + "\n"
if not os.path.exists(out) or open(out).read() != text:
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w").write(text)
