// Injected by Browser into every page it finishes. start() reports the page's video links (the
// full addresses that anchors' hrefs and video and source elements' srcs resolve to, with .mp4,
// .3gp or .flv), each once, to BridgeScript.changeDownloadStatus.
function start() {
    var links = [];
    var add = function (link) {
        if (link != null && /\.(mp4|3gp|flv)/.test(link) && links.indexOf(link) < 0) {
            links.push(link);
        }
    };
    var anchors = document.getElementsByTagName('a');
    for (var i = 0; i < anchors.length; i++) {
        add(anchors[i].href);
    }
    var media = document.querySelectorAll('video, source');
    for (var j = 0; j < media.length; j++) {
        add(media[j].src);
    }
    if (links.length > 0) {
        BridgeScript.changeDownloadStatus(JSON.stringify(links));
    }
}
