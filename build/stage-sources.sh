#!/usr/bin/env bash
# Staged build: copies src/main/java into target/staged-src, less every path named in build/pending.txt
# (one path a line, relative to src/main/java; a folder drops all beneath it; '#' starts a comment).
# Both compilers read target/staged-src, so a file joins the build when its line leaves the list.
set -euo pipefail
BASE=${1:?project basedir}
OUT="$BASE/target/staged-src"
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
if [ -f "$BASE/build/pending.txt" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/pending.txt" | while IFS= read -r p; do
    if [ -n "$p" ]; then rm -rf "${OUT:?}/$p"; fi
  done
fi
