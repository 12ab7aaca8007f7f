# Puts the AARs' classes in target/classes and links the app's resources with theirs through
# aapt: R classes for each package with resources, and target/res.apk, which Robolectric loads.
set -e
c=target/classes g=target/gen
mkdir -p $c $g
for a in target/dependency/*.aar; do
  x=target/aar/$(basename $a .aar)
  mkdir -p $x && unzip -qo $a -d $x
  if [ -f $x/classes.jar ]; then unzip -qo $x/classes.jar -d $c; fi
  if [ -d $x/res ]; then
    res="$res -S $x/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)"
  fi
done
aapt p -fm --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $g -F target/res.apk --extra-packages ${pkgs#:}
javac -nowarn -d $c $(find $g -name '*.java')
