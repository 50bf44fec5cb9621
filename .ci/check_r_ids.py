#!/usr/bin/env python3
"""Fails when aapt gives a resource another id than the committed R.java."""
import re, sys

def ids(path):
    found, cls = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+)", line)
        if m:
            cls = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and cls != "styleable":
            found[cls + "." + m.group(1)] = int(m.group(2), 16)
    return found

committed, generated = ids(sys.argv[1]), ids(sys.argv[2])
wrong = [f"{k}: R.java {committed.get(k, 0):#x}, aapt {v:#x}" for k, v in sorted(generated.items())
         if committed.get(k) != v]
print("\n".join(wrong) or "resource ids match R.java")
sys.exit(1 if wrong else 0)
