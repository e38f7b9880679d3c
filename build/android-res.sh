#!/usr/bin/env bash
# Android resource step for a Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = project basedir, $2 = project build dir (target)
# Inputs : target/aar/main/*.aar (compile scope), target/aar/test/*.aar (all scopes)
#          (maven-dependency-plugin copy-dependencies, includeTypes=aar)
# Outputs: target/aars/<aar>/                    unpacked AARs (res sanitised for aapt v1, see aapt1-compat.sed)
#          target/generated-sources/r/**/R.java  app R + one R per library package that has resources
#          target/android/resources.ap_          binary resources + manifest, loaded by Robolectric
#          target/classes/**                     classes.jar + libs/*.jar of compile-scope AARs
#          target/test-classes/**                classes of test-only AARs (androidx.test:monitor, ...)
set -euo pipefail
B=$1; T=$2
HERE=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-/usr/bin/aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$T/aars; GEN=$T/generated-sources/r; OUT=$T/android
mkdir -p "$AARS" "$OUT" "$T/classes" "$T/test-classes"

JETIFY_SED=$(awk '!/^#/ && NF==2 { gsub("/", ".", $1); gsub("/", ".", $2); gsub("\\.", "\\.", $1); printf "s/%s/%s/g;", $1, $2 }' "$HERE/jetify.map")

# 1. unpack each AAR once (re-unpack if the .aar is newer), sanitise, jetify
for f in "$T"/aar/test/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E -f "$HERE/aapt1-compat.sed" {} +
  fi
  # jetify pre-androidx AARs (material-dialogs 0.9.6.0, materialprogressbar 1.4.2): classes via ASM, res via sed
  # = it references android/support/ but ships no android/support/ classes (androidx.core ships some AIDL ones).
  # (grep -c, not grep -q: an early-exiting grep makes unzip die of SIGPIPE, which pipefail turns into "false")
  if [ -f "$d/classes.jar" ] && ! unzip -Z1 "$d/classes.jar" | grep -c '^android/support/' >/dev/null \
     && unzip -p "$d/classes.jar" | grep -ac 'android/support/' >/dev/null; then
    java -cp "$T/tools/*" "$HERE/Jetify.java" "$d/classes.jar" "$d/classes.jetified.jar" "$HERE/jetify.map"
    mv "$d/classes.jetified.jar" "$d/classes.jar"
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E "$JETIFY_SED" {} +
  fi
  touch "$d"
done

# 2. resource dirs and R packages of the compile-scope AARs
RES_ARGS=(); PKGS=()
for f in "$T"/aar/main/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs its own R class only if its classes use it (saves javac time: each R has every field)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    PKGS+=("$pkg")
  fi
done
# R packages the app itself needs beyond those (colon-separated), e.g. EXTRA_R_PACKAGES=com.foo:com.bar
[ -n "${EXTRA_R_PACKAGES:-}" ] && PKGS+=("$EXTRA_R_PACKAGES")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "android-res: ${#RES_ARGS[@]} -S args (/2), R packages: $EXTRA"

# 3. aapt: R.java for the app + every library package, and the binary resource apk
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES_ARGS[@]}" \
  -A "$B/src/main/assets" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# 4. library classes: compile-scope AARs -> target/classes, test-only AARs -> target/test-classes
copy_classes() { # $1 = aar dir, $2 = destination; stamp kept in the destination so a wiped target/classes is refilled
  local d=$1 dst=$2 j stamp=$2/.aar-stamps/$(basename "$1")
  [ -f "$stamp" ] && [ "$stamp" -nt "$d" ] && return 0
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dst"; fi
  done
  mkdir -p "$dst/.aar-stamps"; touch "$stamp"
}
for f in "$T"/aar/test/*.aar; do
  n=$(basename "$f")
  if [ -f "$T/aar/main/$n" ]; then copy_classes "$AARS/${n%.aar}" "$T/classes"
  else copy_classes "$AARS/${n%.aar}" "$T/test-classes"; fi
done
