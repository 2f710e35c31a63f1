// Injected by MyWebViewClient into the archive's search page. Reports each result link
// (/details/...) once, named by its title attribute or else its text, to FragUseKeyword.searchList.
function initGrabbing() {
    var anchors = document.getElementsByTagName('a');
    var names = [];
    var links = [];
    for (var i = 0; i < anchors.length; i++) {
        var href = anchors[i].getAttribute('href');
        var name = (anchors[i].getAttribute('title') || anchors[i].textContent || '').trim();
        if (href == null || href.indexOf('/details/') != 0 || name.length == 0 || links.indexOf(href) > -1) {
            continue;
        }
        names.push(name);
        links.push(href);
    }
    HusnainScript.searchList(JSON.stringify({
        totalResults: '' + links.length,
        names: JSON.stringify(names),
        links: JSON.stringify(links)
    }));
}
