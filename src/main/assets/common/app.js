/*
 * 网页应用公用脚本。PhoneGapEngine 注入 serverinfo：服务器地址、端口、应用名、登录 cookie、扫码。
 * 请求都是表单 POST 到 http://ip:port/lexueserver/...，登录身份（cookie 的各项）也作为表单字段发送。
 */
var App = {
	url: function (path) {
		return 'http://' + serverinfo.getIp() + ':' + serverinfo.getPort() + '/' + serverinfo.getServerName() + path;
	},

	post: function (path, data, done) {
		var body = [], parts = serverinfo.getCookieString().split(';'), i, kv, k;
		for (i = 0; i < parts.length; i++) {
			kv = parts[i].split('=');
			if (kv[0].indexOf('AQ_') == 0) {
				body.push(kv[0] + '=' + encodeURIComponent(kv[1]));
			}
		}
		for (k in data) {
			body.push(encodeURIComponent(k) + '=' + encodeURIComponent(data[k]));
		}
		var xhr = new XMLHttpRequest();
		xhr.open('POST', App.url(path), true);
		xhr.withCredentials = true;
		xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
		xhr.onreadystatechange = function () {
			if (xhr.readyState == 4) {
				done(xhr.status == 200 ? xhr.responseText : null);
			}
		};
		xhr.send(body.join('&'));
	},

	/* 提交表单，服务器回 success 即成功，然后刷新列表 */
	submit: function (form, path, listPath, listId, fields) {
		var data = {}, i, el;
		for (i = 0; i < form.elements.length; i++) {
			el = form.elements[i];
			if (el.name) {
				data[el.name] = el.value;
			}
		}
		App.post(path, data, function (text) {
			if (text != null && text.replace(/\s/g, '') == 'success') {
				alert('提交成功');
				form.reset();
				App.load(listPath, listId, fields);
			} else {
				alert('提交失败，请检查网络');
			}
		});
		return false;
	},

	/* 我的记录：服务器回 JSON 数组，每项显示 fields 各字段 */
	load: function (path, listId, fields) {
		App.post(path, {}, function (text) {
			var ul = document.getElementById(listId), rows, i, j, li, vals;
			ul.innerHTML = '';
			try {
				rows = JSON.parse(text) || [];
			} catch (e) {
				rows = [];
			}
			for (i = 0; i < rows.length; i++) {
				vals = [];
				for (j = 0; j < fields.length; j++) {
					vals.push(rows[i][fields[j]] == null ? '' : rows[i][fields[j]]);
				}
				li = document.createElement('li');
				li.textContent = vals.join('  |  ');
				ul.appendChild(li);
			}
			if (rows.length == 0) {
				ul.innerHTML = '<li>暂无记录</li>';
			}
		});
	}
};
