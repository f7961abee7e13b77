#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (target/aars.txt, in POM order),
# puts their classes on the class path, links src/main/res with their resources through Debian's aapt,
# and checks that aapt gave every app resource the id that the committed R.java holds.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
IFS=: read -ra aars < $T/aars.txt || true
for aar in "${aars[@]}"; do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/classes
  case "$aar" in */androidx/test/*) out=$T/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # Exit code 11: the jar has no META-INF to leave out.
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ "$out" = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # What aapt v1 rejects in newer AARs, rewritten in the unpacked copies.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I $T/android-all-14.jar -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$extra"

# The committed R.java is compiled; aapt's own R for the app is only compared with it.
gen=$T/generated-sources/r/com/android/workoutapps/R.java
mv "$gen" $T/aapt-R.java
ids() { perl -ne '$t = $1 if /class (\w+)/; ($n, $v) = /static int (\w+)\s*=\s*(\w+);/ or next; print "$t/$n ", ($v =~ /^0x/ ? hex($v) : $v), "\n"' "$1" | sort; }
drift=$(join <(ids src/main/java/com/android/workoutapps/R.java) <(ids $T/aapt-R.java) | awk '$2 != $3')
if [ -n "$drift" ]; then
  echo "Resource ids differ from the committed R.java (name, committed, aapt):"
  echo "$drift"
  exit 1
fi
