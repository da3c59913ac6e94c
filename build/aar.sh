#!/bin/bash
# Makes the Android libraries (AARs) usable on the JVM and builds the app's resources, for pom.xml:
# each AAR listed by maven-dependency-plugin (target/aar-main.txt, target/aar-test.txt) has its
# classes.jar and libs/*.jar unpacked into target/classes (test-only ones into target/test-classes),
# and its res/ kept for aapt, which then writes R (app and libraries) and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

# unpack AAR CLASSDIR: classes into CLASSDIR, res/ fixed for aapt 1 (<id name=".."/> -> <item type="id" .../>)
unpack() {
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    rm -rf "$d.tmp" && mkdir -p "$d.tmp" && unzip -qo "$1" -d "$d.tmp"
    if [ -d "$d.tmp/res" ]; then
      grep -rlE '<id name=|</id>' "$d.tmp/res" --include='*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g'
    fi
    mv "$d.tmp" "$d"
  fi
  if [ ! -f "$d.$(basename $2)" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    touch "$d.$(basename $2)"
  fi
  RES=""; PKG=""
  [ -d "$d/res" ] && RES="-S $d/res"
  if [ -s "$d/R.txt" ]; then PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
  return 0
}

MAIN=$(tr ':' '\n' < $T/aar-main.txt)
RES_ARGS=""; PKGS=""
for a in $MAIN; do
  unpack "$a" $T/classes
  RES_ARGS="$RES_ARGS $RES"; [ -n "$PKG" ] && PKGS="$PKGS $PKG"
done
for a in $(tr ':' '\n' < $T/aar-test.txt); do
  echo "$MAIN" | grep -qxF "$a" || unpack "$a" $T/test-classes
done

# core 1.12's styleables name android:lStar, which this framework-res (Android 10) lacks:
# a tiny extra package "android" declares it at its real id.
L=$T/lstar
mkdir -p $L/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/lstar.xml
[ -f $L/lstar.apk ] || { aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -F $L/lstar.apk.$$ && mv $L/lstar.apk.$$ $L/lstar.apk; }

EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
# Written aside first, then only changed files are copied in (keeps javac's view whole and its input dates).
G=$T/r.$$
mkdir -p $G
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $L/lstar.apk \
  -S src/main/res $RES_ARGS -J $G -F $G/resources.ap_ --extra-packages "$EXTRA" 2>&1 | grep -v '^ResourceType W' >&2 || true
[ -f $G/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
mv $G/resources.ap_ $T/resources.ap_
(cd $G && find . -name '*.java') | while read -r f; do
  cmp -s "$G/$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$G/$f" "$T/generated-sources/r/$f.$$"; mv "$T/generated-sources/r/$f.$$" "$T/generated-sources/r/$f"; }
done
rm -rf $G
