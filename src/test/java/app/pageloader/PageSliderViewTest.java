/*
 * Checks the page slider, the thumbnail strip of a downloaded issue: its PageLoader filling views
 * from disk, the archives and PDF drawing, section titles, right-to-left order, compact labels and
 * tap selection. Each test first downloads yesterday's issue with download(), and then show()
 * attaches a slider to Main, gives it the Document and opens it. Loading runs on
 * PageLoader.loadScheduler, off the main looper. For that reason the tests poll with await, and
 * the @After method pauses the slider and waits for that scheduler. editLayout writes a changed
 * layout.json and clears pageTable, so the next read parses the edited file.
 */
package app.pageloader;

import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.pageslider.PageSliderCompact;
import com.evsanor.pressreader.android.pageslider.PageSliderPageView;
import com.evsanor.pressreader.android.pageslider.PageSliderView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import app.orders.ServiceManager;
import app.orders.document.Document;
import app.orders.model.Page;
import ep.odyssey.PdfDocument;
import io.reactivex.Single;
import pdf.source.PdfSource;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PageSliderViewTest extends AppTest {
    Main main;
    Document document;
    /**
     * Set by show() or by a test; stopSlider waits for loader work only when it is non-null.
     */
    PageSliderView slider;

    /** Yesterday's Herald, ordered by subscriber 101 and downloaded. */
    void download() throws Exception {
        main = launch();
        // The same subscriber that OrderHelperTest.account(101) builds, written out here.
        Service service = ServiceManager.fromJson(new JSONObject().put("id", 101).put("name", "herald")
                .put("activationId", "act-101").put("accountType", "RegisteredUser").put("accessCode", "ac-101"));
        ServiceLocator.instance.getServiceManager().select(service);
        LocalDate day = LocalDate.now().minusDays(1);
        ServiceLocator.instance.createOrderHelper(main).setIssue("hrld" + day.format(DateTimeFormatter.BASIC_ISO_DATE), service).startOrder();
        await(() -> {
            // java.sql.Date.valueOf turns the LocalDate into a Date at local midnight, as
            // findDocument takes a Date.
            document = ServiceLocator.instance.getCatalogService().findDocument("hrld", java.sql.Date.valueOf(day));
            return document != null && document.isDownloaded();
        });
    }

    /** The slider as the reading screen makes it: on screen, given the issue, opened. */
    PageSliderView show(PageSliderView view) {
        slider = view;
        main.addContentView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slider.setIssue(document);
        // The issue is set before the slider is opened; idle() then runs the layout and the first
        // binding.
        slider.setOpened(true);
        idle();
        return slider;
    }

    /** The loader thread outlives the test's app: its work is dropped and its last task waited out. */
    @After
    public void stopSlider() {
        if (slider != null) {
            // onPause drops the loader's pending work. blockingGet returns once the scheduler has
            // run this empty task, so loader work does not run past the test.
            slider.onPause();
            Single.just(0).subscribeOn(PageLoader.loadScheduler).blockingGet();
        }
    }

    PageViewHolder holder(int item) {
        // Returns null for a position that is not laid out.
        return (PageViewHolder) slider.recyclerView.findViewHolderForAdapterPosition(item);
    }

    /** The page views on screen that show a page, each once its thumbnail or placeholder came. */
    List<PageSliderPageView> awaitPages() throws InterruptedException {
        List<PageSliderPageView> views = new ArrayList<>();
        await(() -> {
            views.clear();
            for (int i = 0; i < slider.recyclerView.getChildCount(); i++) {
                PageViewHolder h = (PageViewHolder) slider.recyclerView.getChildViewHolder(slider.recyclerView.getChildAt(i));
                for (PageSliderPageView v : new PageSliderPageView[]{h.leftPage, h.rightPage}) {
                    // A view with a page but no bitmap is still loading, so waiting goes on. A
                    // view with no page is the empty half of a spread and is skipped.
                    if (v.page != null && v.bitmap == null) {
                        return false;
                    } else if (v.page != null) {
                        views.add(v);
                    }
                }
            }
            // The issue has five pages, so all five must be bound.
            return views.size() == 5;
        });
        return views;
    }

    boolean placeholders(List<PageSliderPageView> views, boolean shown) {
        for (PageSliderPageView v : views) {
            if (v.placeholderShown != shown) {
                return false;
            }
        }
        return true;
    }

    String archiveName() {
        // ZipFile.getName returns the path, and the File wrapper keeps only the last part, for
        // example lowres.zip.
        return new File(slider.loader.archive.getName()).getName();
    }

    /** Rewrites the issue's layout.json through the edit, and forgets the pages read from it. */
    void editLayout(JsonEdit edit) throws Exception {
        JSONObject layout = document.getLayout();
        edit.apply(layout);
        Files.write(document.getLayoutFile().toPath(), layout.toString().getBytes());
        // Clearing pageTable makes the pages be read again from the rewritten file.
        document.pageTable = null;
    }

    interface JsonEdit {
        void apply(JSONObject layout) throws Exception;
    }

    @Test
    public void withoutArchivesPlaceholdersShowTillTheLowResThenTheHiResArchiveOpens() throws Exception {
        download();
        File low = document.getLowResArchive(), high = document.getHiResArchive();
        File lowAway = new File(low.getPath() + ".away"), highAway = new File(high.getPath() + ".away");
        // With both archives moved away, the slider can only show placeholders, and the loader has
        // no archive open.
        assertTrue(low.renameTo(lowAway) && high.renameTo(highAway));
        show(new PageSliderView(main, null));
        List<PageSliderPageView> views = awaitPages();
        assertTrue(placeholders(views, true));
        assertNull(slider.loader.archive);

        // the files come while the screen is away: back, the archive opens and the placeholders go
        assertTrue(lowAway.renameTo(low));
        // A pause and resume makes the loader look for archives again, so the low-res one opens
        // and the placeholders go; a later resume then opens hires.zip.
        slider.onPause();
        slider.onResume();
        await(() -> placeholders(views, false));
        assertEquals("lowres.zip", archiveName());

        assertTrue(highAway.renameTo(high));
        slider.onResume();
        await(() -> "hires.zip".equals(archiveName()));
    }

    @Test
    public void acceptedPagesAreDrawnOnceOnTheLoaderThread() throws Exception {
        download();
        slider = new PageSliderView(main, null);
        main.addContentView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slider.setIssue(document);
        Set<String> threads = ConcurrentHashMap.newKeySet();
        // The filter is swapped in before idle() starts loading. It refuses page 3 and records the
        // thread that fetches each PDF page.
        slider.loader.pageFilter = new PdfSource(document, true) {
            @Override
            public boolean canDraw(int page) {
                return page != 3;
            }

            @Override
            public synchronized PdfDocument getDocument(int page) {
                threads.add(Thread.currentThread().getName());
                return super.getDocument(page);
            }
        };
        idle();
        PageLoader loader = slider.loader;
        // Four of the five pages load. Page 3 gets no image file, page 5 gets a non-empty one at
        // thumbnail height, and every draw ran on the single thread PageSliderController-1.
        await(() -> loader.loadedPages.size() == 4);
        assertFalse(loader.loadedPages.contains(3));
        assertFalse(document.getPageImageFile(true, 3, 0, loader.thumbnailHeight).exists());
        assertTrue(document.getPageImageFile(true, 5, 0, loader.thumbnailHeight).length() > 0);
        assertEquals(Set.of("PageSliderController-1"), threads);

        slider.refreshPages();
        // With every accepted page loaded, a refresh starts no new load.
        assertEquals("nothing is drawn twice", 0, loader.loadDisposables.size());
        List<PageSliderPageView> pages = awaitPages();
        await(() -> placeholders(pages, false));
    }

    @Test
    public void pageBitmapsComeFromDiskOrTheArchiveElseAFailedPlaceholderThatANewArchiveDrops() throws Exception {
        download();
        show(new PageSliderView(main, null));
        awaitPages();
        PageLoader loader = slider.loader;
        Page page = document.pageTable.getPage(2);
        File drawn = document.getPageImageFile(true, 2, 0, 40), taken = document.getPageImageFile(false, 2, 0, 40);

        // PageBitmapLoader runs on the test thread through Single.create. With the archive open,
        // it returns a 40-pixel-high bitmap and keeps the extracted file.
        PageLoader.CacheEntry fromArchive = Single.create(new PageBitmapLoader(loader, page, 40)).blockingGet();
        assertFalse(fromArchive.failed);
        assertEquals(40, fromArchive.bitmap.getHeight());
        assertTrue("kept for the next time", taken.length() > 0);

        ZipFile archive = loader.archive;
        loader.archive = null;
        assertTrue(taken.renameTo(drawn));
        // With no archive, the image saved at the drawn path is read from disk.
        assertFalse(Single.create(new PageBitmapLoader(loader, page, 40)).blockingGet().failed);

        assertTrue(drawn.delete());
        // With neither file nor archive, the result is a failed placeholder sized to the page: 30
        // wide at a height of 40. It is kept in bitmapCache.
        PageLoader.CacheEntry failed = Single.create(new PageBitmapLoader(loader, page, 40)).blockingGet();
        assertTrue(failed.failed);
        assertEquals("the page's proportions", 30, failed.bitmap.getWidth());
        assertTrue(loader.bitmapCache.get(page) == failed);

        PageLoader.CacheEntry good = new PageLoader.CacheEntry();
        good.bitmap = failed.bitmap;
        Page other = document.pageTable.getPage(4);
        loader.bitmapCache.put(other, good);
        // Handing a new archive to ZipFileConsumer drops the failed entry, so the page loads
        // again, and keeps good entries.
        new ZipFileConsumer(loader).accept(archive);
        assertNull(loader.bitmapCache.get(page));
        assertTrue(loader.bitmapCache.get(other) == good);
    }

    @Test
    public void sectionsAreTitledOverTheirFirstPagesAndMarkedAroundTheCurrentPage() throws Exception {
        download();
        show(new PageSliderView(main, null));
        // With page 1 alone in holder 0 and the spreads of pages 2-3 and 4-5 after it, News covers
        // pages 1-2, Business starts on page 3 and Sport covers pages 4-5.
        assertEquals("[A1 News, B1 Business, C1 Sport]", slider.loader.sections.toString());
        assertEquals("News", holder(0).sectionTitleRight.getText().toString());
        assertEquals(View.INVISIBLE, holder(1).sectionTitle.getVisibility());
        assertEquals("Business", holder(1).sectionTitleRight.getText().toString());
        assertEquals(View.VISIBLE, holder(1).sectionTitleRight.getVisibility());
        // Both pages of holder 2 are in Sport, so one double title replaces the per-page titles.
        assertEquals("one title over a spread of one section", "Sport", holder(2).sectionTitleDouble.getText().toString());
        assertEquals(View.VISIBLE, holder(2).sectionTitleDouble.getVisibility());
        assertEquals(View.INVISIBLE, holder(2).sectionTitle.getVisibility());
        // The current page is 1, so page 2 is marked as part of its section and page 4 is not.
        assertEquals("page 2 is in the current page's section", View.VISIBLE, holder(1).leftSection.getVisibility());
        assertEquals(View.INVISIBLE, holder(2).leftSection.getVisibility());
    }

    @Test
    public void rightToLeftReversesTheSectionsPagesAndTitlesButNotTheirRanges() throws Exception {
        download();
        // Right-to-left puts the title before the label and reverses the pages within a section,
        // so News starts with page 2.
        editLayout(layout -> layout.put("rightToLeft", true));
        show(new PageSliderView(main, null));
        PageLoader loader = slider.loader;
        assertEquals("[News A1, Business B1, Sport C1]", loader.sections.toString());
        assertEquals(2, loader.sectionPages.get(0).get(0).number);
        // Section ranges keep their ascending page numbers, so page 2's range is [1, 2] and page
        // 3's is [3].
        assertEquals("[1, 2]", java.util.Arrays.toString(loader.getSectionRange(document.pageTable.getPage(2))));
        assertEquals("[3]", java.util.Arrays.toString(loader.getSectionRange(document.pageTable.getPage(3))));
        assertEquals("the front page comes last", 1, loader.items.get(loader.items.size() - 1).leftPage.number);
    }

    @Test
    public void theCompactSliderLabelsAPageOnlyWhenTheLabelIsNeitherItsNumberNorItsNeighbours() throws Exception {
        download();
        editLayout(layout -> {
            // Page 2 gets its own number as its label, and pages 4 and 5 share the label C.
            layout.getJSONArray("pages").getJSONObject(1).put("label", "2");
            layout.getJSONArray("pages").getJSONObject(3).put("label", "C");
            layout.getJSONArray("pages").getJSONObject(4).put("label", "C");
        });
        show(new PageSliderCompact(main, null));
        // The compact slider titles the front page with its section label, not its name.
        assertEquals("A1", holder(0).sectionTitleRight.getText().toString());
        PageViewHolder holder = holder(1);
        assertTrue(holder instanceof PageSliderTextHolder);
        android.widget.TextView label = holder.sectionTitle;
        holder.bindPageLabel(document.pageTable.getPage(2), label);
        // A label equal to the page's number is GONE.
        assertEquals(View.GONE, label.getVisibility());
        holder.bindPageLabel(document.pageTable.getPage(4), label);
        // Page 4 shares its label with page 5 and is INVISIBLE, while page 5 shows C.
        assertEquals(View.INVISIBLE, label.getVisibility());
        holder.bindPageLabel(document.pageTable.getPage(5), label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("C", label.getText().toString());
    }

    @Test
    public void tappingAThumbnailReportsThePageAndMakesItCurrent() throws Exception {
        download();
        show(new PageSliderView(main, null));
        int[] selected = {0};
        slider.pageSelectionListener = page -> selected[0] = page;
        PageSliderPageView five = holder(2).rightPage;
        assertFalse(five.isSelected());
        // A tap reports page 5 to the listener, makes it the loader's current page and the
        // document's current page number, and marks its view selected.
        five.performClick();
        idle();
        assertEquals(5, selected[0]);
        assertEquals(5, slider.loader.getCurrentPage().number);
        assertEquals(5, document.currentPageNumber);
        assertTrue(holder(2).rightPage.isSelected());
    }
}
