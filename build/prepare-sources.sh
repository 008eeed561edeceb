#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from ${project.basedir}:  prepare-sources.sh ${project.build.directory}
# The build compiles $T/src: src/main/java minus the files named in build/pending.txt (first-commit
# sources that don't build yet), plus each stand-in library in stubs/*/ (stubs/server is the backend's
# stand-in and runs beside the app, not in it).
set -euo pipefail
T=$1
rm -rf "$T/src"; mkdir -p "$T/src"
cp -r src/main/java/. "$T/src/"
for d in stubs/*/; do
  [ "$d" = stubs/server/ ] || cp -r "$d". "$T/src/"
done
grep -v '^\s*\(#\|$\)' build/pending.txt | sed 's#^src/main/java/##' | while read -r f; do rm -f "$T/src/$f"; done
find "$T/src" -name '*.md' -delete
