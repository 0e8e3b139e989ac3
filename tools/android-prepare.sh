#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:build-classpath wrote the AAR list (Maven's
# class-path order: direct dependencies first, then their dependencies).
#
# 1. unzips every AAR into target/aar/<file name>/
# 2. puts each AAR's classes.jar and libs/*.jar contents into target/classes,
#    so javac, kotlinc and surefire all see them (Maven puts no AAR on a path)
# 3. links app res + extra res folders + every AAR's res with aapt (v1) into
#    target/resources.ap_ and generates R.java for the app's R package and for
#    every library package that has an R class (R.txt not empty)
#
# usage: android-prepare.sh <build dir> <aar list file> <manifest> <R package>
#                           <extra app packages, ':'-separated or ''> <res dir>...
# env:   JETIFY="artifactId ..." AARs to rewrite from android.support to androidx (tools/jetifier.map)
#        AAPT, FRAMEWORK_RES to override the Debian defaults
set -euo pipefail

OUT=$1; AAR_LIST=$2; MANIFEST=$3; R_PACKAGE=$4; APP_EXTRA_PKGS=$5; shift 5
APP_RES=("$@")                                # highest priority first

TOOLS=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
APK=$OUT/resources.ap_
mkdir -p "$AAR_DIR" "$GEN" "$CLASSES"

res_args=()
for r in "${APP_RES[@]}"; do
  [ -d "$r" ] && res_args+=(-S "$r")
done

pkgs=()
if [ -n "$APP_EXTRA_PKGS" ]; then IFS=: read -r -a pkgs <<<"$APP_EXTRA_PKGS"; fi

n=0
# build-classpath writes one line, entries separated by ':'
IFS=: read -r -a aars < <(tr -d "\n" <"$AAR_LIST"; echo)
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  d=$AAR_DIR/$(basename "$aar" .aar)
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # aapt v1 rejects a format on a framework attr inside declare-styleable
    # ("Attribute "android:alpha" has already been defined", constraintlayout 2.x): drop it
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g'
    fi
    touch "$d/.unpacked"
  fi
  # AARs still built against the support library: rewrite their classes (a small Jetifier)
  for p in ${JETIFY:-}; do
    if [[ $(basename "$aar") == "$p"-* ]] && [ ! -f "$d/.jetified" ]; then
      "${JAVA_HOME:-/usr}/bin/java" "$TOOLS/Remap.java" "$d/classes.jar" "$d/classes-jetified.jar" "$TOOLS/jetifier.map"
      mv "$d/classes-jetified.jar" "$d/classes.jar"; touch "$d/.jetified"
    fi
  done
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # a library whose R.txt is not empty has code that reads <its package>.R
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

# jar metadata that must not pile up in a class directory
rm -rf "$CLASSES/module-info.class" "$CLASSES/META-INF/versions" "$CLASSES/META-INF/MANIFEST.MF" \
  "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA

extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$R_PACKAGE" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST" "${res_args[@]}"
  -I "$FRAMEWORK_RES"
  -J "$GEN" --custom-package "$R_PACKAGE" --extra-packages "$extra"
  -F "$APK")
printf '%q ' "${cmd[@]}" >"$OUT/aapt-command.txt"; echo >>"$OUT/aapt-command.txt"
"${cmd[@]}"
echo "android-prepare: $n AARs, $(( ${#res_args[@]} / 2 )) res dirs, R packages: $R_PACKAGE:$extra"
