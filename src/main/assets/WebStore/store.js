// Shared by the three store pages. The app calls the functions below through
// WebView.loadUrl("javascript:..."); the page calls the app through the "AndroidFleksy" object.
var platform = null;

function $(id) { return document.getElementById(id); }

function show(text) {
    $('status').textContent = text;
    AndroidFleksy.log(text, false);
}

function button(label, onclick) {
    var b = document.createElement('button');
    b.textContent = label;
    b.onclick = onclick;
    return b;
}

function row(parent, text, buttons) {
    var div = document.createElement('div');
    div.className = 'row';
    var span = document.createElement('span');
    span.textContent = text;
    div.appendChild(span);
    for (var i = 0; i < buttons.length; i++) div.appendChild(buttons[i]);
    parent.appendChild(div);
    return div;
}

// Called by the app once the page has loaded; only then does it answer requests.
function setPlatform(name) {
    platform = name;
    requestData();
}

function purchaseResultCallback(item, status) { show('Purchase ' + item + ': ' + status); }
function selectedFreeThemeResultCallback(item, status) { show('Free theme ' + item + ': ' + status); }
function selectedThemeCallback(theme, result) { show('Theme ' + theme + ': ' + result); }
function purchasedCallback(json) { }
function freeInventoryCallback(json) { }
function pricesCallback(json) { }
