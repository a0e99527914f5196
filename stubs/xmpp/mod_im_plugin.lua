-- Stands in for the IM server's plug-in: stamps chat messages with <cb>/<st>, sends the sender its receipt, drops feedback sent to "", sends a bare conflict error.
local st = require "util.stanza";
local jid_host = require "util.jid".host;
local filters = require "util.filters";
local now = require "util.time".now;

local properties_xmlns = "http://www.jivesoftware.com/xmlns/xmpp/properties";

-- The value of a Smack property (<properties><property><name/><value/>) or nil.
local function property(stanza, name)
	local properties = stanza:get_child("properties", properties_xmlns);
	if not properties then return nil; end
	for item in properties:childtags("property") do
		if item:get_child_text("name") == name then
			return item:get_child_text("value");
		end
	end
	return nil;
end

-- Server time as the app reads it: yyyy-MM-dd HH:mm:ss.SSS, local time.
local function server_time()
	local t = now();
	local seconds = math.floor(t);
	return os.date("%Y-%m-%d %H:%M:%S", seconds) .. string.format(".%03d", math.floor((t - seconds) * 1000));
end

-- A client message with a body and the property id, going to a user or component here, leaves
-- stamped with <cb xmlns="{id}"/> and <st xmlns="{time}"/>; the sender gets the same two back.
local function stamp(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not stanza:get_child("body") then return; end
	if not prosody.hosts[jid_host(stanza.attr.to) or ""] then return; end
	local id = property(stanza, "id");
	if not id or id == "" or stanza:get_child("cb", id) then return; end
	local time = server_time();
	stanza:reset():tag("cb", { xmlns = id }):up():tag("st", { xmlns = time }):up();
	origin.send(st.message({ to = stanza.attr.from, from = module.host, type = "chat" })
		:tag("cb", { xmlns = id }):up()
		:tag("st", { xmlns = time }):up());
end

module:hook("pre-message/bare", stamp, 10);
module:hook("pre-message/full", stamp, 10);

-- The app answers every message with a body-less feedback to the chat it has open, or to ""
-- when none is; prosody would bounce the latter as jid-malformed, so it is dropped here.
local function drop_empty_feedback(stanza, session)
	if session.type == "c2s" and stanza.name == "message" and stanza.attr.to == ""
		and not stanza:get_child("body") then
		return nil;
	end
	return stanza;
end

local function add_filter(session)
	filters.add_filter(session, "stanzas/in", drop_empty_feedback, 10);
end

filters.add_filter_hook(add_filter);

-- A session replaced by a new login of the same resource gets a bare <conflict/> stream error, as
-- the app's server sends it: the app looks for "(conflict)" in Smack's message, which names the
-- last child of the error, so prosody's extra <text/> would hide it.
module:hook("pre-session-close", function(event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition == "conflict" then
		event.reason = { condition = "conflict" };
	end
end);

function module.unload()
	filters.remove_filter_hook(add_filter);
end
