#!/bin/bash
# Starts pcalc on Equinox with the bundles that the build collected in launch/target/runtime
# (build first: mvn verify). Arguments go on to the program, e.g. -clean.
set -e
cd "$(dirname "$0")"
runtime=$PWD/launch/target/runtime
config=$PWD/launch/target/configuration
data=$PWD/workspace
osgi=$(ls "$runtime"/org.eclipse.osgi-[0-9]*.jar 2>/dev/null) || { echo "no build found: run mvn verify" >&2; exit 1; }
# the Equinox launcher stops the framework and ends the process when the application ends
launcher=$(ls "$runtime"/org.eclipse.equinox.launcher-[0-9]*.jar)
mkdir -p "$config" "$data"
# a rebuilt bundle is read again
rm -rf "$config/org.eclipse.osgi"

bundles=
for jar in "$runtime"/*.jar; do
	[ "$jar" = "$osgi" ] || [ "$jar" = "$launcher" ] && continue
	name=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' \
		| awk '/^ /{line=line substr($0,2); next} {print line; line=$0} END{print line}' \
		| sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	[ -n "$name" ] || continue
	case $name in
		org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) start=@2:start ;;
		org.eclipse.core.runtime) start=@start ;;
		*) start= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$start"
done

cat > "$config/config.ini" <<CONFIG
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$osgi
eclipse.application=pcalc.ui.application
eclipse.ignoreApp=false
osgi.instance.area=file:$data/
osgi.configuration.cascaded=false
osgi.checkConfiguration=true
CONFIG

# the model lives only in memory, so the workbench starts each time with the plain perspective
cmd=(java -jar "$launcher" -configuration "file:$config/" -data "$data" -consoleLog -clearPersistedState "$@")
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 1280x900x24" "${cmd[@]}"
else
	exec "${cmd[@]}"
fi
