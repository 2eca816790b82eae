#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that Maven resolved, puts their classes on the class paths, compiles
# src/main/res with the AARs' res through Debian's aapt into the resources apk that Robolectric
# loads, generates R for the app and for each library whose code reads its own R, and writes
# Robolectric's test_config.properties.
# Env: BASEDIR, BUILD_DIR, APP_PACKAGE, OWN_R_PACKAGES (space separated), JAVA_HOME.
set -euo pipefail
cd "$BASEDIR"
B="$BUILD_DIR"
AARS="$B/aars"
GEN="$B/generated-sources/aapt"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$AARS" "$B/classes/META-INF" "$B/test-classes/META-INF" "$GEN"

unpack() { # aar dir
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1"); fi
}

# Rewrites aapt2-only syntax in an unpacked AAR's res so aapt v1 reads it.
fix_res() {
  local res="$1/res"
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# classes.jar and libs/*.jar of an unpacked AAR into a class folder
extract_classes() { # dir target
  local d="$1" t="$2" stamp="$1/.classes-in-$(basename "$2")"
  [ -f "$stamp" ] && return 0
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if command -v unzip >/dev/null; then unzip -qq -o "$j" -d "$t" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; else (cd "$t" && "$JAVA_HOME/bin/jar" xf "$j"); fi
  done
  rm -f "$t/module-info.class"
  touch "$stamp"
}

read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(read_list "$AARS/main-aars.txt")
all_aars=$(read_list "$AARS/all-aars.txt")

res_dirs=()
for aar in $all_aars; do
  name=$(basename "$aar" .aar)
  dir="$AARS/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unpack "$aar" "$dir"
    fix_res "$dir"
    touch "$dir/.unpacked"
  fi
  if grep -qxF "$aar" <<<"$main_aars"; then
    extract_classes "$dir" "$B/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=("-S" "$dir/res")
  else
    extract_classes "$dir" "$B/test-classes"
  fi
done
touch "$B/classes/META-INF/aar-classes.stamp" "$B/test-classes/META-INF/aar-classes.stamp"

# aapt only when its inputs changed
APK="$B/android-resources.ap_"
inputs=$( { cat "$AARS/main-aars.txt" 2>/dev/null; find src/main/AndroidManifest.xml src/main/res src/main/assets build-android.sh -type f 2>/dev/null | sort | xargs cat || true; } | cksum)
if [ ! -f "$APK" ] || [ "$(cat "$B/aapt.inputs" 2>/dev/null)" != "$inputs" ]; then
  rm -rf "$GEN" "$B/aapt-symbols"; mkdir -p "$GEN" "$B/aapt-symbols"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$GEN" -F "$APK" --output-text-symbols "$B/aapt-symbols" \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" 2>&1 | grep -v -e 'nothing matches overlay file' -e '^ *(skipping' || true
  [ -f "$APK" ] || { echo "aapt failed" >&2; exit 1; }

  # R for each library package, from its R.txt, with the final ids from the app's table
  for aar in $main_aars; do
    dir="$AARS/$(basename "$aar" .aar)"
    [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
    case " $OWN_R_PACKAGES " in *" $pkg "*) continue ;; esac
    out="$GEN/${pkg//.//}/R.java"
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" -v outfile="$out" -v missfile="$B/aapt-symbols/missing.txt" '
      FNR == NR { key = $2 " " $3; val = $4; for (i = 5; i <= NF; i++) val = val " " $i; app[key] = val; apptype[key] = $1; next }
      { key = $2 " " $3; if (!(key in app)) { print pkg ": " key >> missfile; next }
        if (!(key in seen)) { seen[key] = 1; n[$2]++; names[$2, n[$2]] = $3; if (!($2 in order)) { order[$2] = ++nt; types[nt] = $2 } } }
      END {
        print "package " pkg ";\n\npublic final class R {\n    private R() {}" > outfile
        for (t = 1; t <= nt; t++) {
          ty = types[t]
          print "    public static final class " ty " {\n        private " ty "() {}" > outfile
          for (i = 1; i <= n[ty]; i++) {
            nm = names[ty, i]; k = ty " " nm
            if (apptype[k] == "int[]") print "        public static final int[] " nm " = " app[k] ";" > outfile
            else print "        public static final int " nm " = " app[k] ";" > outfile
          }
          print "    }" > outfile
        }
        print "}" > outfile
      }' "$B/aapt-symbols/R.txt" "$dir/R.txt"
  done
  [ -f "$B/aapt-symbols/missing.txt" ] && echo "R.txt symbols not in the table (left out): $(wc -l < "$B/aapt-symbols/missing.txt")"
  echo "$inputs" > "$B/aapt.inputs"
fi

# Robolectric reads this from the test class path
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
