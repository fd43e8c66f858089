#!/usr/bin/env bash
# Build step (run by Maven at generate-sources, jarjar's class path as $1): unpacks the AARs that
# Maven copied into target/aar, moves SmartRefreshLayout off the old Support Library, links all
# resources with aapt into target/resources.ap_ and compiles the R classes into target/classes.
set -euo pipefail
t=target
rm -rf $t/aarx $t/gen
mkdir -p $t/aarx $t/gen $t/classes
cat > $t/jarjar.rules <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.content.ContextCompat androidx.core.content.ContextCompat
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.NestedScrollView** androidx.core.widget.NestedScrollView@1
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
rule android.support.design.widget.AppBarLayout** com.google.android.material.appbar.AppBarLayout@1
rule android.support.design.widget.CoordinatorLayout** androidx.coordinatorlayout.widget.CoordinatorLayout@1
RULES
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aarx/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] || continue
        if unzip -p "$jar" | grep -ac android/support/annotation >/dev/null; then
            java -cp "$1" org.pantsbuild.jarjar.Main process $t/jarjar.rules "$jar" "$jar.x"
            mv "$jar.x" "$jar"
        fi
        unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        # aapt 1 reads none of these aapt2-era forms
        find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
            s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/gen -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
