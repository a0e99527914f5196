-- Stands in for the IM server's group plug-in: a chat message to groupnull@iphone-feedback goes to the other members of the group its body names.
-- Members come from the file the backend writes (im_group_file: {"g1":["t01","t02"],...}); mod_im_plugin has stamped the message already.
local json = require "util.json";
local jid = require "util.jid";
local st = require "util.stanza";

local file = module:get_option_string("im_group_file");

local function members(group)
	local f = file and io.open(file, "r");
	if not f then return nil; end
	local groups = json.decode(f:read("*a"));
	f:close();
	return groups and groups[group];
end

-- The group id sits between "[$#" and "[#$#]" (or "#$]true" when the name is missing).
local function group_of(body)
	local s = body:find("[$#", 1, true);
	if not s then return nil; end
	local rest = body:sub(s + 3);
	local e = rest:find("[#$#]", 1, true) or rest:find("#$]true", 1, true);
	return e and rest:sub(1, e - 1);
end

module:hook("message/bare", function(event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	local list = body and members(group_of(body));
	local sender, host = jid.split(stanza.attr.from);
	if not list then return true; end
	local member = false;
	for _, name in ipairs(list) do
		if name == sender then member = true; end
	end
	if not member then return true; end
	for _, name in ipairs(list) do
		if name ~= sender then
			local copy = st.clone(stanza);
			copy.attr.to = name .. "@" .. host;
			module:send(copy);
		end
	end
	return true;
end);
