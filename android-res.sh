#!/bin/sh
# Build step run by the pom with every resolved AAR: unpacks their classes into target/classes,
# links their resources and src/main/res into target/res.apk with aapt2 and compiles the R classes.
set -e
out=target/aar
rm -rf $out target/r
mkdir -p $out target/r target/classes
links= packages=
for aar in "$@"; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    links="$links -R $dir.zip"
  fi
  [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt2 compile --dir src/main/res -o $out/main.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $links -R $out/main.zip --extra-packages "${packages#:}" --java target/r -o target/res.apk
javac -nowarn -d target/classes $(find target/r -name '*.java')
