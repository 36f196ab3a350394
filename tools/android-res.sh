#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after dependency:build-classpath
# wrote the resolved AAR files to target/aars-{main,test}.txt.
# First it copies src/main/java, less held-out.txt, to target/app-src for the compilers.
#   $1 = project basedir, $2 = build dir (target), $3 = framework-res.apk
# - unzips each AAR; merges its classes.jar (+ libs/*.jar) into target/classes
#   (test-only AARs into target/test-classes)
# - runs aapt over app res + every AAR res/, writing R.java for the app and for
#   every library package that has resources (--extra-packages), and resources.ap_
set -euo pipefail
base=$1; out=$2; fw=$3
gen=$out/generated-sources/r

# The sources that compile: src/main/java less the files listed in held-out.txt
rm -rf "$out/app-src"; mkdir -p "$out/app-src"
cp -a "$base/src/main/java/." "$out/app-src/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/held-out.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$out/app-src/$f"; fi
done

# Start from empty class folders: a stale R class left there would be read by kotlinc before the
# new R.java, inlining old resource ids. Library classes are unzipped again below.
rm -rf "$out/classes" "$out/test-classes"
rm -rf "$gen" "$out/aars"; mkdir -p "$gen" "$out/aars" "$out/classes" "$out/test-classes"

for kind in main test; do
  cls=$out/classes; [ $kind = test ] && cls=$out/test-classes
  IFS=: read -r -a files < <(cat "$out/aars-$kind.txt"; echo)
  for f in "${files[@]}"; do
    [ -n "$f" ] || continue
    d=$out/aars/$kind/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$cls"; fi
    done
  done
  rm -f "$cls/META-INF/MANIFEST.MF"
  cp "$out/aars-$kind.txt" "$out/aars/$kind.list"
done

# AAR res/ is written for aapt2; rewrite the constructs aapt (v1) rejects:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/>  -> <attr name="android:x"/>  (inside declare-styleable)
#  <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction" ...>  (material >= 1.6)
#  "@id/x" forward references in layouts  -> "@+id/x"
#  res/*-v31 and newer qualifier dirs are dropped (they use API 31+ framework attrs/colors)
if [ -d "$out/aars/main" ]; then
  find "$out/aars/main" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype egrep \
    -regex '.*-v(3[1-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$out/aars/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$out/aars/main" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
fi

res_args=(); pkgs=()
for d in "$out"/aars/main/*/; do
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then res_args+=(-S "$d"res); fi
  # a library needs its own R class only if it has resources (non-empty R.txt)
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"

# aapt writes a full copy of R for every --extra-packages entry (~45k lines each here), which
# costs javac/kotlinc ~20 s. Replace each library copy with subclasses of the app's R classes:
# library bytecode's getstatic androidx/appcompat/R$attr.x resolves through the superclass.
app_r=$gen/${app_pkg//.//}/R.java
sed -i -E 's/^(    public static) final (class [a-z_]+ \{)$/\1 \2/' "$app_r"
inner=$(sed -n -E 's/^    public static class ([a-z_]+) \{$/\1/p' "$app_r")
for p in ${extra//:/ }; do
  { echo "package $p;"
    echo "public final class R {"
    echo "    private R() {}"
    for c in $inner; do echo "    public static final class $c extends $app_pkg.R.$c {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done

