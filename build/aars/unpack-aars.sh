#!/usr/bin/env bash
# Unpacks each AAR in $1 into $2/<name>/: classes.jar (with any libs/*.jar merged in), res/, R.txt and
# AndroidManifest.xml. Maven cannot put an AAR on a class path; the app module uses these pieces.
set -euo pipefail
src=$1 out=$2
mkdir -p "$out"
for aar in "$src"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  [ "$dir/classes.jar" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] || (cd "$dir" && mkdir -p empty && jar cf classes.jar -C empty . && rmdir empty)
  if compgen -G "$dir/libs/*.jar" > /dev/null; then
    mkdir -p "$dir/merged"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do (cd "$dir/merged" && unzip -q -o "$j"); done
    rm -f "$dir/classes.jar" && jar cf "$dir/classes.jar" -C "$dir/merged" . && rm -rf "$dir/merged"
  fi
done
