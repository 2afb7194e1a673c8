-- The app's own IQs and its voice-message relay, answered from the request and this server's state:
-- jabber:iq:checkonline (is each asked jid online here), jabber:iq:feedback (stored, then acknowledged), phoneMsg (below).
-- Every message it passes to a user carries the time it passed it (ServerTime, below).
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


-- ServerTime, the property the app takes as a message's time (a receipt's: its message's delivered time), in the form
-- Message.parseTimestamp reads ("yyyy-MM-dd HH:mm:ss" at GMT+8); one the sender put there gives way to the server's.
local PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
local function drop(props, name)
	props:maptags(function(p) if p:get_child_text("name") ~= name then return p; end end);
end
local function stamp(stanza)
	if not stanza:get_child("properties", PROPS) then stanza:tag("properties", { xmlns = PROPS }):up(); end
	local props = stanza:get_child("properties", PROPS);
	drop(props, "ServerTime");
	props:tag("property"):tag("name"):text("ServerTime"):up()
		:tag("value", { type = "string" }):text(os.date("!%Y-%m-%d %H:%M:%S", os.time() + 8 * 3600)):up():up();
	return stanza;
end
local function on_message(event) stamp(event.stanza); end
module:hook("message/bare", on_message, 20);
module:hook("message/full", on_message, 20);


-- phoneMsg@host, the app's voice-message relay (a voice message to a number or a voice-message group): each WeWe id of the
-- message's "toid" list gets the message, marked with the sender's id ("fromid") and without the sender's password ("pwd", for this
-- server only); "0" (a number with no WeWe id) reaches no one here.
-- The relay acknowledges the message to its sender as a member does: a message from phoneMsg carrying its messageID.
module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local user, host = jid_split(stanza.attr.to);
	if not user or user:lower() ~= "phonemsg" or not origin.username then return; end
	local props = stanza:get_child("properties", PROPS);
	local toid, id = "", nil;
	for p in (props and props:childtags("property") or function() end) do
		if p:get_child_text("name") == "toid" then toid = p:get_child_text("value") or ""; end
		if p:get_child_text("name") == "messageID" then id = p; end
	end
	for member in toid:gmatch("[^,]+") do
		if member ~= "0" then
			local copy = st.clone(stanza);
			copy.attr.to = member .. "@" .. host;
			drop(copy:get_child("properties", PROPS), "pwd");
			copy:get_child("properties", PROPS):tag("property"):tag("name"):text("fromid"):up()
				:tag("value", { type = "string" }):text(origin.username):up():up();
			module:send(copy);
		end
	end
	if id then
		origin.send(stamp(st.message({ to = stanza.attr.from or origin.full_jid, from = stanza.attr.to, type = "chat" })
			:tag("properties", { xmlns = PROPS }):add_child(st.clone(id)):up()));
	end
	return true;
end, 10);
