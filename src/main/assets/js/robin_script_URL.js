// Injected by MyWebViewClient into the download page, after it sets urlOfVideo to the URL the
// user pasted. Submits that URL, then looks for the download link every half second for 30 s and
// hands it to FragUseURL's RobinScript.startDownload.
function initGrabbing() {
    var field = document.getElementById('sf_url');
    var submit = document.getElementById('sf_submit');
    if (field != null && submit != null) {
        field.value = urlOfVideo;
        submit.click();
    }
    var tries = 0;
    var timer = setInterval(function () {
        var link = document.querySelector('a.link-download');
        if (link != null && link.href) {
            clearInterval(timer);
            RobinScript.startDownload(link.href, link.getAttribute('download') || document.title);
        } else if (++tries >= 60) {
            clearInterval(timer);
            RobinScript.showMessage('No download link found for this page.');
        }
    }, 500);
}
