# Run by Maven in generate-sources: unpacks each AAR in target/aar, puts its classes in
# target/classes and makes R for the app and every AAR with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r aarx
res="" pkgs=""
for aar in aar/*.aar; do
    dir=aarx/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
