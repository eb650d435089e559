// Page navigation over the pages[] array that pageList.js defines.
function currentPage() {
    var path = window.location.pathname;
    var file = path.substring(path.lastIndexOf('/') + 1);
    for (var i = 1; i < pages.length; i++) {
        if (pages[i] == file) return i;
    }
    return 0;
}
function goPage(n) {
    if (n >= 1 && n < pages.length) window.location.href = pages[n];
}
function firstPage() { goPage(1); }
function lastPage() { goPage(pages.length - 1); }
function nextPage() { goPage(currentPage() + 1); }
function prevPage() { goPage(currentPage() - 1); }
function showPageNumber() {
    var el = document.getElementById('page-number');
    var n = currentPage();
    if (el && n > 0) el.innerHTML = n + ' / ' + (pages.length - 1);
}
