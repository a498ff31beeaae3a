#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes, its resources
# are linked with the app's by Debian's aapt, which writes R for the app and for every library package.
# The old android.support AARs (target/support-aars) give their classes only; their R classes are
# written from the linked androidx resources, which carry the same names.
set -euo pipefail
T=${1:-target}
mkdir -p $T/classes $T/aar $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar $T/support-aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
  fi
  case $a in */aars/*) [ -d "$d/res" ] && res+=(-S "$d/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
pkgs+=(app res)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/mscp4e.ap_
