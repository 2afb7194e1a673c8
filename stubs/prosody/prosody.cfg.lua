-- The XMPP server the app talks to (Debian's prosody), for runs and tests on this machine only.
-- run.sh sets WEWE_PROSODY_DIR (data, pid, log) and WEWE_XMPP_PORT (c2s port on 127.0.0.1).
local dir = os.getenv("WEWE_PROSODY_DIR") or "target/prosody"
local here = os.getenv("WEWE_PROSODY_MODULES") or "stubs/prosody"
run_as_root = true
daemonize = false
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log" }
plugin_paths = { here }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("WEWE_XMPP_PORT") or "5222") }
s2s_ports = {}
http_ports = {}
https_ports = {}
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
authentication = "wewe"
storage = "internal"
modules_enabled = { "roster", "saslauth", "disco", "vcard", "private", "ping", "posix", "presence", "message", "iq", "offline", "wewe" }
modules_disabled = { "s2s", "tls" }
VirtualHost "im.example"
