<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Auto-update setup</title></head>
<body>
<h1>Auto-update setup</h1>
<form id="parse">Read autoupdate.properties: <input type="file" name="config" required> <button>Read</button></form>
<form id="change">Configuration (JSON):<br><textarea name="config" rows="10" cols="80" required></textarea><br><button>Save</button></form>
<form id="version">System version: <input name="version" required> <button>Set</button></form>
<p id="result"></p>
<script>
    function submit(id, send) {
        document.getElementById(id).onsubmit = function (event) {
            event.preventDefault();
            send(event.target).then(function (response) {
                document.getElementById('result').textContent = response.status + ' ' + response.statusText;
                return response.text();
            }).then(function (text) {
                if (id === 'parse') document.querySelector('textarea').value = text;
            });
        };
    }
    submit('parse', function (form) {
        return fetch('configuration/parse', {method: 'POST', body: new FormData(form)});
    });
    submit('change', function (form) {
        return fetch('configuration', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: form.config.value});
    });
    submit('version', function (form) {
        return fetch('configuration/version', {method: 'POST', body: new URLSearchParams(new FormData(form))});
    });
</script>
</body>
</html>
