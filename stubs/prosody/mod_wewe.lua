-- The app's own IQs, answered from the request and this server's state:
-- jabber:iq:checkonline (is each asked jid online here), jabber:iq:feedback (stored, then acknowledged).
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local jid_split = require "util.jid".split;
local feedback = module:open_store("wewe_feedback", "map");

local function items(query)
	local t = {};
	for item in query:childtags("item") do t[item.attr.name] = item:get_text(); end
	return t;
end

local function online(jid)
	local user, host = jid_split(jid_bare(jid));
	local h = prosody.hosts[host];
	local s = h and h.sessions and user and h.sessions[user];
	return s ~= nil and next(s.sessions) ~= nil;
end

module:hook("iq-get/host/jabber:iq:checkonline:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("query", { xmlns = "jabber:iq:checkonline" });
	for name, jid in pairs(items(stanza.tags[1])) do
		reply:tag("item", { name = jid }):text(online(jid) and "1" or "0"):up();
	end
	origin.send(reply);
	return true;
end);

local function on_feedback(event)
	local origin, stanza = event.origin, event.stanza;
	local text = items(stanza.tags[1]).content;
	if not text or text == "" then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "empty feedback"));
		return true;
	end
	local key = tostring(os.time()) .. "-" .. (stanza.attr.id or "");
	feedback:set(origin.username, key, text);
	origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:feedback" })
		:tag("item", { name = "id" }):text(key));
	return true;
end
module:hook("iq-set/host/jabber:iq:feedback:query", on_feedback);
module:hook("iq-set/self/jabber:iq:feedback:query", on_feedback); -- the app sends it with no 'to'

