// Injected by MyWebViewClient into an item's download listing (archive.org/download/<id>). Reports
// each file link once, by its text and its raw href (a name relative to the page), to
// FragUseKeyword.downloadList. The parent-folder link and links elsewhere are left out.
function initGrabbing() {
    var anchors = document.getElementsByTagName('a');
    var names = [];
    var links = [];
    for (var i = 0; i < anchors.length; i++) {
        var href = anchors[i].getAttribute('href');
        if (href == null || /^[\/.?#]/.test(href) || href.indexOf(':') > -1 || links.indexOf(href) > -1) {
            continue;
        }
        names.push(anchors[i].textContent.trim());
        links.push(href);
    }
    HusnainScript.downloadList(JSON.stringify({
        names: JSON.stringify(names),
        links: JSON.stringify(links)
    }));
}
