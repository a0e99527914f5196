#!/bin/bash
# Stands in for the school's IM server: Debian's prosody on 127.0.0.1:5222 with the backend's users, their rosters and mod_im_plugin and mod_im_group.
# Usage: start.sh [start|stop]. Each start begins from data.json again (fresh accounts, rosters, no offline messages).
# XMPP_DIR (default /tmp/belterix-xmpp) holds the config, data, certificate and truststore.jks (JKS, password changeit);
# XMPP_PORT (default 5222) is its client port. The backend writes the chat groups to groups.json there for mod_im_group.
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${BACKEND_DATA:-$HERE/../backend/data.json}
DIR=${XMPP_DIR:-/tmp/belterix-xmpp}
PORT=${XMPP_PORT:-5222}
CFG=$DIR/prosody.cfg.lua
PIDFILE=$DIR/prosody.pid

stop_server() {
	if [ -f "$PIDFILE" ]; then
		local pid
		pid=$(cat "$PIDFILE")
		if kill -0 "$pid" 2>/dev/null; then
			kill "$pid"
			for _ in $(seq 50); do
				kill -0 "$pid" 2>/dev/null || break
				sleep 0.1
			done
		fi
		rm -f "$PIDFILE"
	fi
}

port_open() {
	(exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null
}

case "${1:-start}" in
	stop) stop_server; echo "xmpp stopped"; exit 0 ;;
	start) ;;
	*) echo "usage: $0 [start|stop]" >&2; exit 2 ;;
esac

stop_server
service prosody stop >/dev/null 2>&1 || true
if port_open; then
	echo "127.0.0.1:$PORT is taken by another process" >&2
	exit 1
fi

# data.json starts with a // comment line, which Gson reads leniently; JSON here is the rest.
JSON=$(grep -v '^[[:space:]]*//' "$DATA")
DOMAIN=$(python3 -c 'import json, sys; print(json.loads(sys.argv[1]).get("xmppDomain") or "localhost")' "$JSON")

mkdir -p "$DIR"
rm -rf "$DIR/data" "$DIR/prosody.log" "$DIR/prosody.err"
mkdir -p "$DIR/data"
if [ ! -f "$DIR/$DOMAIN.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=$DOMAIN" \
		-addext "subjectAltName=DNS:$DOMAIN" -keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2>/dev/null
fi
if [ ! "$DIR/truststore.jks" -nt "$DIR/$DOMAIN.crt" ]; then
	rm -f "$DIR/truststore.jks"
	keytool -importcert -noprompt -alias "$DOMAIN" -file "$DIR/$DOMAIN.crt" -keystore "$DIR/truststore.jks" \
		-storetype JKS -storepass changeit >/dev/null 2>&1
fi

cat > "$CFG" <<EOF
run_as_root = true
pidfile = "$PIDFILE"
data_path = "$DIR/data"
plugin_paths = { "$HERE" }
log = { info = "$DIR/prosody.log"; error = "$DIR/prosody.err" }
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
modules_enabled = { "roster", "saslauth", "tls", "disco", "vcard", "ping", "time", "im_plugin" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = true
allow_registration = false
certificates = "$DIR"
ssl = { certificate = "$DIR/$DOMAIN.crt"; key = "$DIR/$DOMAIN.key" }
VirtualHost "$DOMAIN"
Component "iphone-feedback" "im_group"
	im_group_file = "$DIR/groups.json"
EOF

# Accounts, and rosters where every user (admin included) holds every other as a mutual contact.
python3 - "$JSON" "$DIR/data" "$DOMAIN" <<'EOF' | while IFS=$'\t' read -r user password; do
import json, os, re, sys
data, path, domain = json.loads(sys.argv[1]), sys.argv[2], sys.argv[3]
def enc(s):
	return re.sub(r"[^0-9A-Za-z]", lambda m: "".join("%%%02x" % b for b in m.group(0).encode()), s)
def lua(s):
	return '"' + s.replace("\\", "\\\\").replace('"', '\\"').replace("\n", "\\n") + '"'
users = data["users"]
folder = os.path.join(path, enc(domain), "roster")
os.makedirs(folder, exist_ok=True)
for u in users:
	items = ["\t[false] = { version = 1; pending = {} };"]
	for o in users:
		if o is not u:
			items.append("\t[%s] = { subscription = \"both\"; groups = {}; name = %s };" % (lua(o["username"] + "@" + domain), lua(o.get("name") or o["username"])))
	with open(os.path.join(folder, enc(u["username"]) + ".dat"), "w", encoding="utf-8") as f:
		f.write("return {\n" + "\n".join(items) + "\n};\n")
	print(u["username"] + "\t" + u["password"])
EOF
	prosodyctl --config "$CFG" register "$user" "$DOMAIN" "$password" >/dev/null
done

prosody --config "$CFG" -D
for _ in $(seq 100); do
	port_open && break
	sleep 0.1
done
if ! port_open; then
	echo "prosody did not open 127.0.0.1:$PORT; see $DIR/prosody.err" >&2
	exit 1
fi
echo "xmpp on 127.0.0.1:$PORT, domain $DOMAIN"
echo "truststore $DIR/truststore.jks"
