#!/bin/bash
# Puts each AAR's classes on the class path and makes R and target/resources.ap_ with Debian's aapt.
set -e
T=target; rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
jar() { unzip -q -o "$1" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]; }
res=(); pk=()
for a in $T/aar/*.aar; do
    n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -q -o $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        if [ -f "$j" ]; then jar "$j"; fi
    done
    # androidx (PermissionUtils' helpers only) brings classes alone: its resources clash with the support library's
    case $n in androidx.*) continue ;; esac
    if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    if [ -n "$p" ]; then pk+=($p); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages $(IFS=:; echo "${pk[*]}") -F $T/resources.ap_
