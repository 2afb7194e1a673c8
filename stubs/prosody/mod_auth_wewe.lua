-- Accounts as prosody's plain store keeps them; the app logs in with the password string
-- "<password>,<resource>,<device>,<key>,<version>,<model>", of which the first field is checked.
local new_sasl = require "util.sasl".new;
local accounts = module:open_store("accounts");
local provider = {};

function provider.test_password(username, password)
	local a = accounts:get(username);
	if a and password and a.password == password:match("^[^,]*") then return true; end
	return nil, "Auth failed. Invalid username or password.";
end
function provider.get_password(username) return (accounts:get(username) or {}).password; end
function provider.set_password(username, password)
	local a = accounts:get(username);
	if not a then return nil, "Account not available."; end
	a.password = password;
	return accounts:set(username, a);
end
function provider.user_exists(username) return accounts:get(username) ~= nil; end
function provider.users() return accounts:users(); end
function provider.create_user(username, password) return accounts:set(username, { password = password }); end
function provider.delete_user(username) return accounts:set(username, nil); end
function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password) return provider.test_password(username, password), true; end;
	});
end

module:provides("auth", provider);
