#!/bin/sh
# Packs examples/sydalio/settings into the settings archive that SydalioCache and ResourceExtractor
# read (a ustar tar of app.sydalio and the app's folder) and adds it to the resource package that
# Robolectric loads, as the asset sydalio_settings.sydalio. Usage: make-settings.sh <target folder>
set -e
here=$(dirname "$0")
out=$1/sydalio-settings
app=$(sed -n 's/.*"_id": *"\([^"]*\)".*/\1/p' "$here/settings/app.sydalio")
rm -rf "$out" && mkdir -p "$out/settings/$app" "$out/assets"
cp "$here/settings/app.sydalio" "$out/settings/"
tar --format=ustar -C "$out/settings" -cf "$out/assets/sydalio_settings.sydalio" .
cd "$out" && jar -u -0 -M -f "$1/resources.ap_" assets/sydalio_settings.sydalio
