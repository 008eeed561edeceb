#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from ${project.basedir}:
#   build/aapt.sh ${project.build.directory} ${java.home}
# $T/aar/*.aar were put there by maven-dependency-plugin copy-dependencies (includeTypes=aar).
set -euo pipefail
T=$1; JAR=$2/bin/jar
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi; }  # unzip: ~10x faster
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
S=(-S src/main/res)           # app res first: it wins over the overlays that follow
PKGS=com.brisara.basic        # second app R package, same merged res tree
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unz "$aar" "$d"
  # aar code onto the compile + test classpath (Maven puts .aar files on no classpath)
  if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$T/classes"; fi
  if [ -d "$d/res" ]; then
    # aapt 1 does not know aapt2's <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1 use it)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
    S+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/app.ap_"
