#!/usr/bin/env bash
# Unzips each .aar of folder $1 into its own folder under $2 (Maven has no archiver for AARs).
set -euo pipefail
IN=$1; OUT=$2; mkdir -p "$OUT"; shopt -s nullglob
for f in "$IN"/*.aar; do
  d="$OUT/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
  fi
done
