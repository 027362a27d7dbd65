#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the repo root).
# Before it, maven-dependency-plugin copied the AARs: compile scope into target/aar, test scope into target/aar-test.
# It puts each AAR's classes on the class path, then one aapt run makes R.java (app + libraries)
# and target/resources.ap_, and it tells Robolectric where these are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}  # Debian android-framework-res
MANIFEST=$PWD/src/main/AndroidManifest.xml
[ -f "$MANIFEST" ] || { echo "android-build: $MANIFEST is missing" >&2; exit 1; }
command -v aapt >/dev/null || { echo "android-build: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }

res_args=(-S src/main/res) pkgs=() sums=" "
declare -A seen
unpack() {  # unpack <aar> <classes dir>; AARs of both scopes are in aar-test: the first one wins
  local aar=$1 dest=$2 name jar dir
  name=$(basename "$aar" .aar) dir=$T/aar-x/$name
  [ -z "${seen[$name]:-}" ] || return 0
  seen[$name]=1
  if ! [ "$dir/.done" -nt "$aar" ]; then   # unpacked by an earlier build: skip (jar is slow to start)
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$dest" && jar xf "$jar"); fi
    done
    touch "$dir/.done"
  fi
  # A library's R: its package (from its manifest) gets an R.java if its R.txt lists anything.
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  # Give a res tree only once: androidx.core 1.0.0's equals support-compat 28's, and aapt refuses both.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    local sum; sum=$(cd "$dir/res" && find . -type f -print0 | LC_ALL=C sort -z | xargs -0 sha256sum | sha256sum | cut -c1-64)
    case "$sums" in *" $sum "*) ;; *) sums+="$sum "; res_args+=(-S "$dir/res") ;; esac
  fi
}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for a in "$T"/aar/*.aar; do if [ -f "$a" ]; then unpack "$a" "$T/classes"; fi; done
for a in "$T"/aar-test/*.aar; do if [ -f "$a" ]; then unpack "$a" "$T/test-classes"; fi; done

extra=$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Robolectric (binary resources) reads this from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=hr.talronor.punjenjeaparata
PROPS
