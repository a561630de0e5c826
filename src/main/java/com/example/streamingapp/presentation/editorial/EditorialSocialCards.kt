/*
 * Renders a two-column grid of posts and reels, either the repository's shared social feed or a
 * locally paged saved list, and is cut to four items in preview mode. In the full public view it
 * also shows a category grid above the posts, with paging and reload controls. All loading state
 * lives in Compose state remembered per repository and is passed by reference to the loader
 * helpers, which update it. Two effects start the first loads, and the buttons trigger later
 * pages, retries and category changes.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.SectionReloadButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.postSlides
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import com.example.streamingapp.data.editorial.editorialPostAspectRatio
import com.example.streamingapp.data.editorial.tagsForSlide
import androidx.compose.foundation.Image
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.streamingapp.R

private val SocialPink = Color(0xFFFF168B)

/**
 * Maps an unbounded page number onto a slide position, for example page 7 with 3 slides gives 1. A
 * gallery with zero or one slide always yields 0, which also avoids a modulo by zero.
 */
fun postGallerySlideIndex(page: Int, count: Int): Int =
    if (count <= 1) 0 else page % count

// The resting page is the slide index shifted forward by one full cycle.
fun postGalleryRestingPage(page: Int, count: Int): Int =
    if (count <= 1) 0 else count + postGallerySlideIndex(page, count)

@Composable
fun EditorialSocialGrid(
    repository: EditorialRepository,
    onOpen: (String) -> Unit,
    saved: Boolean = false,
    preview: Boolean = false,
    onLoadMore: () -> Unit = {},
) {
    val accessPolicy = LocalChatAccessPolicy.current
    // When posts and reels are turned off by the access policy, the function returns before any
    // state or effect is created, so nothing is drawn.
    if (!accessPolicy.postsReelsEnabled) return
    val social by repository.socialFeed.collectAsState()
    val selectedCategory by repository.selectedSocialCategory.collectAsState()
    // Every holder is keyed on the repository, so a different repository instance starts with
    // fresh state. Category paging starts at page 1 and assumes more pages exist, while saved
    // paging starts at page 1 and assumes none until a load says otherwise.
    val categories = remember(repository) { mutableStateOf(emptyList<EditorialMediaCategory>()) }
    val categoryPage = remember(repository) { mutableIntStateOf(1) }
    val categoryBusy = remember(repository) { mutableStateOf(false) }
    val categoryError = remember(repository) { mutableStateOf(false) }
    val categoryHasMore = remember(repository) { mutableStateOf(true) }
    val savedItems = remember(repository) { mutableStateOf(emptyList<EditorialContent>()) }
    val savedPage = remember(repository) { mutableIntStateOf(1) }
    val savedHasMore = remember(repository) { mutableStateOf(false) }
    val loading = remember(repository) { mutableStateOf(false) }
    val error = remember(repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Runs again whenever repository, saved or preview changes. Categories are fetched only in the
    // full public view, and only while the list is still empty, so switching modes back and forth
    // does not fetch them again.
    LaunchedEffect(repository, saved, preview) {
        if (!saved && !preview && categories.value.isEmpty()) {
            loadCategories(repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
        }
    }
    LaunchedEffect(repository, saved, preview) {
        // In preview with a category already selected, the feed is loaded with reset. Otherwise, a
        // load from the start happens only for the saved list, or when the shared feed has no
        // loaded pages yet. This leaves an already loaded public feed untouched.
        if (preview && repository.selectedSocialCategory.value != null) load(saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore, refresh = true)
        else if (saved || repository.socialFeed.value.loadedPageCount == 0) load(saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore)
    }
    // The saved list comes from local state, while the public list is read from the repository's
    // collected socialFeed flow.
    val items = if (saved) savedItems.value else social.items
    // Preview shows at most four items, which is two rows of two.
    val shown = if (preview) items.take(4) else items
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The section also appears when the category list is empty but loading failed, so that the
        // reload button can still be reached.
        if (!saved && !preview && (categories.value.isNotEmpty() || categoryError.value)) {
            Text("دسته‌بندی‌ها", style = MaterialTheme.typography.titleMedium)
            categories.value.chunked(2).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { category ->
                        Surface(
                            onClick = { onCategorySelected(scope, loading, repository, category, error) },
                            modifier = Modifier.weight(1f).height(82.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceContainer,
                        ) {
                            Box {
                                MovieBoxImage("social-category-${category.uid}", category.title, Modifier.fillMaxSize(), remoteUrl = category.imageUrl)
                                // The gradient darkens the bottom of the image so that the white
                                // title stays readable.
                                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .8f)))))
                                Text(category.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp))
                            }
                        }
                    }
                    // A last row with only one card gets an equally weighted spacer, which keeps
                    // that card at half width.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            // An error replaces the load-more button, and both buttons are disabled while a
            // category request is busy.
            if (categoryError.value) {
                SectionReloadButton(
                    enabled = !categoryBusy.value,
                    onClick = {
                        onCategoriesRefresh(scope, repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
                    },
                )
            } else if (categoryHasMore.value) {
                TextButton(
                    onClick = {
                        onCategoriesLoad(scope, repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
                    },
                    enabled = !categoryBusy.value,
                ) { Text("بارگذاری دسته‌بندی‌های بیشتر") }
            }
            // The button that returns to all posts appears only while a category is selected.
            if (selectedCategory != null) {
                TextButton({ onSocialSelect(scope, repository) }) { Text("برگشت به همه") }
            }
        }
        Text(if (saved) "پست‌ها و ریلزهای ذخیره‌شده" else "از قاب سینما", style = MaterialTheme.typography.titleMedium)
        shown.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { item -> EditorialSocialGridCard(item, Modifier.weight(1f)) { onContentSelected(repository, item, onOpen) } }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // The empty message is shown only when not loading and without an error, so it does not
        // flash during the first load.
        if (items.isEmpty() && !loading.value && error.value == null) Text(if (saved) "هنوز پست یا ریلزی ذخیره نکرده‌اید." else "هنوز پست یا ریلزی منتشر نشده است.")
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (preview) TextButton(onClick = onLoadMore) { Text("تمام پست‌ها و ریلزها") }
        // A feed error shows the retry button instead of load-more. Load-more never appears in
        // preview, which offers the onLoadMore link instead. Whether more pages exist comes from
        // savedHasMore in saved mode, and from the shared feed otherwise.
        if (error.value != null) {
            SectionReloadButton(
                enabled = !loading.value,
                onClick = {
                    onSocialReload(scope, saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore)
                },
            )
        } else if (!preview && if (saved) savedHasMore.value else social.hasMore) {
            TextButton(
                onClick = {
                    onSocialLoad(scope, saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore)
                },
                enabled = !loading.value,
            ) { Text("بارگذاری بیشتر") }
        }
    }
}

/*
 * Pages editorial social content and categories through Compose state holders the caller owns and
 * passes into every call. Small helpers read and write those holders, suspend loaders fetch pages
 * from EditorialRepository and merge them into the held lists, and handlers launch the loaders in
 * a given CoroutineScope. Each loader treats its loading flag as a reentry guard: it is set before
 * the request and cleared in finally. The guard and page counters only work if the same state
 * objects are passed on every call.
 */
private fun getContents(state: MutableState<List<EditorialContent>>): List<EditorialContent> =
    state.value

private fun getPage(state: MutableIntState): Int = state.intValue

private fun isHasMore(state: MutableState<Boolean>): Boolean = state.value

private fun setHasMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getMessage(state: MutableState<String?>): String? = state.value

private fun setMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setContents(state: MutableState<List<EditorialContent>>, value: List<EditorialContent>) {
    state.value = value
}

private fun setPage(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setCategories(state: MutableState<List<EditorialMediaCategory>>, value: List<EditorialMediaCategory>) {
    state.value = value
}

private fun setCategoryPage(state: MutableIntState, value: Int) {
    state.intValue = value
}

/** Shows the posts of one category: the repository selects it and loads its first page. */
private suspend fun loadCategoryPosts(
    repository: EditorialRepository,
    category: EditorialMediaCategory,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    if (isLoading(loading)) return
    setLoading(loading, true)
    setMessage(message, null)
    try {
        repository.selectSocialCategory(category.uid)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        setMessage(message, "دریافت پست‌ها انجام نشد؛ دوباره تلاش کنید.")
    } finally {
        setLoading(loading, false)
    }
}

private fun getCategories(state: MutableState<List<EditorialMediaCategory>>): List<EditorialMediaCategory> =
    state.value

private fun getCategoryPage(state: MutableIntState): Int = state.intValue

private fun isCategoriesHasMore(state: MutableState<Boolean>): Boolean = state.value

private fun setCategoriesHasMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCategoriesLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setCategoriesLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCategoriesError(state: MutableState<Boolean>): Boolean = state.value

private fun setCategoriesError(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Fetches the category page at the current index and appends it to the held list. A call made
 * while a request is still in flight returns at once.
 */
suspend fun loadCategories(
    repository: EditorialRepository,
    categoriesLoading: MutableState<Boolean>,
    categoriesError: MutableState<Boolean>,
    categoryPage: MutableIntState,
    categories: MutableState<List<EditorialMediaCategory>>,
    categoriesHasMore: MutableState<Boolean>
) {
    if (isCategoriesLoading(categoriesLoading)) return
    setCategoriesLoading(categoriesLoading, true)
    setCategoriesError(categoriesError, false)
    try {
        // The page index only advances after a successful fetch, so a failed call leaves it
        // unchanged and the next call requests the same page again.
        val page = repository.socialCategories(getCategoryPage(categoryPage))
        // Only the first four categories of each page are appended, without duplicate uids.
        val merged = (getCategories(categories) + page.items.take(4)).distinctBy { it.uid }
        setCategories(categories, merged)
        setCategoriesHasMore(categoriesHasMore, page.pagination.hasMore)
        setCategoryPage(categoryPage, getCategoryPage(categoryPage) + 1)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        setCategoriesError(categoriesError, true)
    } finally {
        setCategoriesLoading(categoriesLoading, false)
    }
}

/**
 * Launches only when the shared loading flag is false. loadCategoryPosts gets that same flag, so a
 * tap during any post load is ignored.
 */
private fun onCategorySelected(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    repository: EditorialRepository,
    category: EditorialMediaCategory,
    message: MutableState<String?>
) {
    if (!isLoading(loading)) {
        scope.launch {
            loadCategoryPosts(
                repository,
                category,
                loading,
                message
            )
        }
    }
}

/**
 * Has three paths. Saved mode pages through saved posts into contents. A refresh with a category
 * active clears the category through the repository. Any other case delegates to
 * repository.loadSocial. Only the saved path touches page, contents and hasMore.
 */
suspend fun load(
    saved: Boolean,
    repository: EditorialRepository,
    hasCategory: Boolean,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    page: MutableIntState,
    contents: MutableState<List<EditorialContent>>,
    hasMore: MutableState<Boolean>,
    refresh: Boolean = false,
    clear: Boolean = false
) {
    if (isLoading(loading)) return
    setLoading(loading, true)
    // Clears any earlier error first, so a stale message is not shown while the new request runs.
    setMessage(message, null)
    try {
        if (saved) {
            val target = getPage(page)
            val result = repository.socialSaved(target)
            // Appends to the existing items and drops repeated uids, keeping the first occurrence,
            // so overlapping pages cause no duplicates.
            setContents(contents, (getContents(contents) + result.items).distinctBy { it.uid })
            setHasMore(hasMore, result.pagination.hasMore)
            setPage(page, getPage(page) + 1)
        } else if (hasCategory && refresh) {
            repository.selectSocialCategory(null)
        } else {
            repository.loadSocial(refresh, clear)
        }
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // Every non-cancellation failure on any path sets the same fixed message. The finally
        // block still clears loading.
        setMessage(
            message,
            "دریافت پست‌ها انجام نشد؛ دوباره تلاش کنید."
        )
    } finally {
        setLoading(loading, false)
    }
}

private fun onSocialLoad(
    scope: CoroutineScope,
    saved: Boolean,
    repository: EditorialRepository,
    hasCategory: Boolean,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    page: MutableIntState,
    contents: MutableState<List<EditorialContent>>,
    hasMore: MutableState<Boolean>
) {
    scope.launch { load(saved, repository, hasCategory, loading, message, page, contents, hasMore) }
}

/**
 * Passes refresh and clear as true. With a category active this takes the clear-category path;
 * otherwise loadSocial gets both flags. The saved path ignores them and keeps appending from the
 * current page.
 */
private fun onSocialReload(
    scope: CoroutineScope,
    saved: Boolean,
    repository: EditorialRepository,
    hasCategory: Boolean,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    page: MutableIntState,
    contents: MutableState<List<EditorialContent>>,
    hasMore: MutableState<Boolean>
) {
    scope.launch {
        load(
            saved, repository, hasCategory, loading, message, page, contents, hasMore,
            refresh = true, clear = true,
        )
    }
}

private fun onCategoriesLoad(
    scope: CoroutineScope,
    repository: EditorialRepository,
    categoriesLoading: MutableState<Boolean>,
    categoriesError: MutableState<Boolean>,
    categoryPage: MutableIntState,
    categories: MutableState<List<EditorialMediaCategory>>,
    categoriesHasMore: MutableState<Boolean>
) {
    scope.launch {
        loadCategories(
            repository,
            categoriesLoading,
            categoriesError,
            categoryPage,
            categories,
            categoriesHasMore
        )
    }
}

/**
 * Runs the same loadCategories call as onCategoriesLoad, so it resets neither the page index nor
 * the held list.
 */
private fun onCategoriesRefresh(
    scope: CoroutineScope,
    repository: EditorialRepository,
    categoriesLoading: MutableState<Boolean>,
    categoriesError: MutableState<Boolean>,
    categoryPage: MutableIntState,
    categories: MutableState<List<EditorialMediaCategory>>,
    categoriesHasMore: MutableState<Boolean>
) {
    scope.launch {
        loadCategories(
            repository,
            categoriesLoading,
            categoriesError,
            categoryPage,
            categories,
            categoriesHasMore
        )
    }
}

private fun onSocialSelect(
    scope: CoroutineScope,
    repository: EditorialRepository
) {
    scope.launch { repository.selectSocialCategory(null) }
}

/**
 * The repository is told which item is selected before openDetail receives the same uid.
 */
private fun onContentSelected(
    repository: EditorialRepository,
    content: EditorialContent,
    openDetail: (String) -> Unit
) {
    repository.selectSocial(content.uid)
    openDetail(content.uid)
}

/*
 * Renders one editorial item as a compact social-style grid card. It picks a hero media item, then
 * chooses between two layouts: a full-bleed layout with artwork behind the text, or a collage
 * layout where the artwork sits in the text column between the title and the teaser. The spoiler
 * state decides whether real artwork and teaser text are shown or a spoiler treatment replaces
 * them. Every card ends with the author row at the top and a like and comment row at the bottom.
 */

@Composable
private fun EditorialSocialGridCard(
    content: EditorialContent,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Posts take their first slide, which is null when the post has no slides. Every other kind
    // looks up the asset named by mediaUid.
    val heroMedia: EditorialMedia? = if (content.kind == "POST") content.postSlides().firstOrNull() else content.asset(content.mediaUid)
    // Collage applies only to posts whose template is exactly COLLAGE. A null post gives false.
    val collage = content.kind == "POST" && content.post?.template == "COLLAGE"
    // Only the exact value NONE reveals content. Any other spoiler value, including an unknown
    // one, gets the spoiler treatment.
    val revealed = content.spoiler == "NONE"
    // The ratio is 0.7 divided by the font scale, and the scale is clamped to at least 1. At a
    // scale of 1.3 the ratio is about 0.54. At a scale of 0.85 it stays 0.7.
    Surface(
        onClick = onClick,
        // Cards get taller when the system font is scaled up.
        modifier = modifier.aspectRatio(0.7f / LocalDensity.current.fontScale.coerceAtLeast(1f)),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF07111C),
    ) {
        // Children draw in order, so the artwork, gradient and badges sit underneath the text
        // column declared last.
        Box {
            if (!collage) {
                if (revealed) {
                    SocialCardArtwork(content, heroMedia, Modifier.fillMaxSize())
                } else {
                    // The spoiler image falls back from the media poster to the media url, then to
                    // the content cover.
                    EditorialSpoilerArtwork(heroMedia?.posterUrl ?: heroMedia?.url ?: content.coverUrl, Modifier.fillMaxSize())
                }
                // The gradient runs from transparent to a dark tone near the card colour, keeping
                // the bottom text readable over the artwork.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xF007111C)))))
                if (content.kind == "SHORT") {
                    Icon(Icons.Outlined.PlayCircle, "پخش ریلز", Modifier.align(Alignment.Center).size(40.dp), tint = Color.White)
                }
                // The count badge appears only for more than one slide. For example, three slides
                // show "3".
                if (content.postSlides().size > 1) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 48.dp, end = 8.dp),
                        shape = RoundedCornerShape(9.dp),
                        color = Color.Black.copy(alpha = 0.65f),
                    ) {
                        Text(
                            content.postSlides().size.toString(),
                            Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                        )
                    }
                }
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                SocialAuthor(content, true)
                if (!collage) {
                    // This spacer takes the spare height so the title, teaser and engagement row
                    // sit at the bottom over the artwork. In collage mode the artwork takes that
                    // weight instead.
                    Spacer(Modifier.weight(1f))
                }
                Text(
                    content.title,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (collage) {
                    // The collage artwork is forced to left-to-right, so its internal arrangement
                    // is not mirrored under a right-to-left layout.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        // weight(1f) gives the artwork whatever height the column has left after
                        // the fixed-size rows.
                        val collageModifier = Modifier.fillMaxWidth().weight(1f)
                        if (revealed) {
                            SocialCardArtwork(content, heroMedia, collageModifier)
                        } else {
                            EditorialSpoilerArtwork(heroMedia?.posterUrl ?: heroMedia?.url ?: content.coverUrl, collageModifier)
                        }
                    }
                }
                // When not revealed, a fixed placeholder replaces the teaser. Collage cards allow
                // two lines because they have no spacer.
                Text(
                    if (revealed) content.teaser else "توضیحات دارای اسپویل",
                    fontSize = 10.sp,
                    lineHeight = 15.sp,
                    maxLines = if (collage) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The fixed 26dp height keeps the engagement row the same size on every card.
                Row(
                    Modifier.fillMaxWidth().height(26.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // The filled heart shows only when the current engagement is marked liked.
                    // Otherwise the outline heart is shown.
                    Icon(if (content.engagement.liked) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, "پسندها", Modifier.size(17.dp), tint = SocialPink)
                    Text(content.engagement.likeCount.toString(), fontSize = 11.sp)
                    Spacer(Modifier.width(6.dp))
                    Icon(Icons.Outlined.ChatBubbleOutline, "نظرات", Modifier.size(16.dp))
                    Text(content.engagement.commentCount.toString(), fontSize = 11.sp)
                }
            }
        }
    }
}

/*
 * Renders the author strip and the artwork of a social-style editorial card from one
 * EditorialContent. SocialAuthor puts an avatar beside a column holding the name, an optional
 * handle and the relative age, and its compact flag shrinks sizes and drops the handle.
 * SocialCardArtwork filters the content's catalog covers, then either shows a single image or
 * pages through the covers with AutoAdvancingPlaylistPager, drawing each page with MovieBoxImage.
 */
/**
 * With compact set, the avatar shrinks from 38 to 22 dp, the name and age text get smaller, and
 * the username line is hidden.
 */
@Composable
fun SocialAuthor(
    content: EditorialContent,
    compact: Boolean = false
) {
    // The author row is always laid out left to right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            EditorialAuthorAvatar(
                content = content,
                modifier = Modifier.size(if (compact) 22.dp else 38.dp)
            )
            // The weight lets the text column take only the width left after the avatar, so a long
            // one-line name is cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                // The elvis chain takes the first non-null of the social author, post author and
                // source author, and uses the fixed label only when all three are null.
                val name = content.social?.authorName
                    ?: content.post?.authorName
                    ?: content.source?.author
                    ?: "ABSOLUTE CINEMA"
                Text(
                    name,
                    fontSize = if (compact) 10.sp else 12.sp,
                    lineHeight = if (compact) 14.sp else 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The handle is shown only in full size and only when it is non-blank, prefixed
                // with @.
                if (!compact) content.social?.authorUsername?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "@$it",
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The age line is skipped entirely when the helper returns an empty string.
                val relativeAge = editorialRelativeAge(content.publishedAt.orEmpty())
                if (relativeAge.isNotEmpty()) {
                    Text(
                        relativeAge,
                        fontSize = if (compact) 9.sp else 10.sp,
                        lineHeight = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier goes to whichever branch renders, so the caller decides the artwork's
 * size.
 */
@Composable private fun SocialCardArtwork(
    content: EditorialContent,
    media: EditorialMedia?,
    modifier: Modifier
) {
    // The filter keeps only image MIME types with a non-blank URL and the first asset of each uid,
    // capped at 20. For example, 25 valid covers with 3 repeated uids leave 22, trimmed to 20.
    val catalogCovers = content.catalogCoverAssets
        .orEmpty()
        .filter { it.mime.startsWith("image/") && it.url.isNotBlank() }
        .distinctBy { it.uid }
        .take(20)
    // Without catalog covers, show the media poster or the content cover instead.
    if (catalogCovers.isEmpty()) {
        // Because the key includes the revision, a new revision of the same content gets a new
        // key.
        MovieBoxImage(
            stableKey = "social-${content.uid}-${content.revision}",
            title = content.title,
            remoteUrl = media?.posterUrl ?: content.coverUrl,
            modifier = modifier
        )
    } else {
        Box(modifier, contentAlignment = Alignment.TopStart) {
            // The pager items are built from catalogCovers in the same order, so each page index
            // also indexes catalogCovers for its URL.
            AutoAdvancingPlaylistPager(
                keys = catalogCovers.map { it.uid },
                tag = "social-catalog-cover-${content.uid}",
                pagerKey = content.revision.toString(),
                stateDescriptionPrefix = "\u06a9\u0627\u0648\u0631",
                autoAdvanceEnabled = false
            ) { page ->
                MovieBoxImage(
                    stableKey = catalogCovers[page].uid,
                    title = content.title,
                    remoteUrl = catalogCovers[page].url,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/*
 * Shows a post as a swipeable gallery of slides, with the post audio, a caption, a slide counter,
 * a title carousel, and either collage thumbnails or dots below. With more than one slide, the
 * pager holds three copies of the slide list and starts on the middle copy. Every page number is
 * mapped back to a slide through postGallerySlideIndex, and after each scroll settles the pager
 * jumps without animation to the page postGalleryRestingPage returns. The current slide index
 * drives the counter, the dots, the accessibility state, the per-slide tags and onSlideChanged.
 */
// Post gallery: a looping slide pager with the post audio, caption, titles and a slide indicator.
@Composable
fun EditorialPostGallery(
    content: EditorialContent,
    active: Boolean,
    suspended: Boolean = false,
    onSlideChanged: (String) -> Unit = {},
    onTitle: (String) -> Unit = {},
    onPlaylist: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    onDoubleLike: (() -> Unit)? = null
) {
    val slides = content.postSlides()
    // With no slides, nothing is composed, not even the audio, so the slides[...] lookups below
    // always have an element to read.
    if (slides.isEmpty()) return
    // Keyed on content.uid, so a different post starts unmuted, while the flag is kept across
    // recreation for the same post.
    var muted by rememberSaveable(content.uid) { mutableStateOf(false) }
    val post = content.post
    // Audio plays only while the gallery is active and not suspended; the mute flag is toggled by
    // tapping a slide.
    EditorialPostAudio(
        media = content.asset(post?.audioMediaUid),
        active = active && !suspended,
        muted = muted
    )
    // Keying on the slide uids rebuilds the pager state when the list changes, so the page count
    // and the middle-copy start page are worked out again for the new size.
    key(slides.map { it.uid }) {
        // Looping only with more than one slide: three copies of the slides, starting on the middle one.
        val hasCarousel = slides.size > 1
        // Example: 5 slides give 15 virtual pages and start on page 5, which is slide 0 of the
        // middle copy; a single slide gives one page starting at 0.
        val virtualPages = if (hasCarousel) slides.size * 3 else 1
        val startPage = if (hasCarousel) slides.size else 0
        val pagerState = rememberPagerState(initialPage = startPage) { virtualPages }
        // Every lookup into slides relies on postGallerySlideIndex returning a value from 0 to
        // slides.size - 1 for any virtual page.
        val slideIndex = postGallerySlideIndex(pagerState.currentPage, slides.size)
        // Keyed on the slide uid rather than the page, so moving between copies of the same slide
        // does not call onSlideChanged again; it still fires once on first composition.
        LaunchedEffect(slides[slideIndex].uid) { onSlideChanged(slides[slideIndex].uid) }
        // Restarts whenever the settled page changes or a scroll starts or stops, but does its
        // work only once scrolling has stopped.
        LaunchedEffect(pagerState.settledPage, pagerState.isScrollInProgress) {
            if (!hasCarousel || pagerState.isScrollInProgress) return@LaunchedEffect
            val resting = postGalleryRestingPage(pagerState.settledPage, slides.size)
            // requestScrollToPage jumps without animation. When the slide shown on the resting
            // page matches the settled one, the jump is not visible.
            if (resting != pagerState.settledPage) pagerState.requestScrollToPage(resting)
        }
        val scope = rememberCoroutineScope()
        // Collage layout drops the end padding on pages and swaps the dots for a thumbnail row.
        val isCollage = post?.template == "COLLAGE"

        BoxWithConstraints(modifier = modifier.clipToBounds()) {
            // Space kept below the slider for the thumbnail row or the dots.
            val reservedBelow = when {
                isCollage && slides.size > 1 -> 96f
                slides.size > 1 -> 22f
                else -> 0f
            }.dp
            val aspectRatio = editorialPostAspectRatio(
                width = slides.first().width,
                height = slides.first().height,
                slideCount = slides.size,
            )
            val sliderHeight = when {
                // In an unbounded-height parent, only the aspect ratio sets the height. Example:
                // maxWidth 360dp at ratio 0.8 gives 450dp.
                !constraints.hasBoundedHeight -> maxWidth / aspectRatio
                else -> minOf(maxWidth / aspectRatio, (maxHeight - reservedBelow).coerceAtLeast(48.dp))
            }

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(sliderHeight)
                        .clipToBounds()
                ) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics {
                                collectionInfo = CollectionInfo(rowCount = 1, columnCount = slides.size)
                                // The state description gives the one-based slide number and the
                                // real slide count, not the virtual page.
                                stateDescription = "اسلاید ${slideIndex + 1} از ${slides.size}"
                            }
                            .fillMaxSize(),
                        contentPadding = PaddingValues(end = if (isCollage) 0.dp else 18.dp),
                        pageSpacing = 8.dp,
                        key = { page -> "${slides[postGallerySlideIndex(page, slides.size)].uid}-$page" }
                    ) { page ->
                        val pageSlide = slides[postGallerySlideIndex(page, slides.size)]
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable { muted = !muted }
                        ) {
                            MovieBoxImage(
                                "post-slide-${content.uid}-${pageSlide.uid}",
                                "نمایش اسلاید ${postGallerySlideIndex(page, slides.size) + 1}",
                                Modifier.fillMaxSize(),
                                remoteUrl = pageSlide.posterUrl
                            )
                        }
                    }
                    // Caption over a dark gradient at the bottom of the slider.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color.Black.copy(alpha = 0.65f))
                                )
                            )
                            .padding(start = 12.dp, top = 16.dp, end = 68.dp, bottom = 10.dp)
                    ) {
                        // White content color lets EditorialCaption read on the dark gradient
                        // without taking its own color.
                        CompositionLocalProvider(LocalContentColor provides Color.White) {
                            EditorialCaption(content)
                        }
                    }
                    if (slides.size > 1) {
                        Surface(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(12.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.Black.copy(alpha = 0.7f)
                        ) {
                            // The counter shows the real position, for example "3 / 5", whatever
                            // copy of the slides is on screen.
                            Text(
                                text = "${slideIndex + 1} / ${slides.size}",
                                color = Color.White,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp)
                            )
                        }
                    }
                    EditorialReelTitleCarousel(
                        content = content,
                        onTitle = onTitle,
                        onPlaylist = onPlaylist,
                        tags = content.tagsForSlide(slides[slideIndex].uid),
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(top = 8.dp)
                    )
                }
                if (isCollage && slides.size > 1) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // At most three thumbnails, for slides 2 to 4; the first slide has none.
                        slides.drop(1).take(3).forEachIndexed { index, item ->
                            val thumbnailPage = index + 1
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1.2f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable {
                                        scope.launch {
                                            // Scrolls to the thumbnail's slide in the middle copy.
                                            // Example: with 5 slides, the first thumbnail (slide
                                            // index 1) goes to page 6.
                                            pagerState.animateScrollToPage(slides.size + thumbnailPage)
                                        }
                                    }
                            ) {
                                MovieBoxImage(
                                    "post-thumb-${content.uid}-${item.uid}",
                                    "نمایش اسلاید ${index + 2}",
                                    Modifier.fillMaxSize(),
                                    remoteUrl = item.posterUrl
                                )
                                // The overlay sits only on the third thumbnail and only when there
                                // are more than four slides. With 6 slides, it reads "+3".
                                if (index == 2 && slides.size > 4) {
                                    Box(
                                        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text("+${slides.size - 3}")
                                    }
                                }
                            }
                        }
                    }
                } else if (slides.size > 1) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                        // One dot per real slide; the dot at the current slide index takes the
                        // highlight color.
                        repeat(slides.size) { index ->
                            Box(
                                modifier = Modifier
                                    .padding(3.dp)
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(Color(if (slideIndex == index) 0xFFC044FF else 0xFF354052))
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Renders the text and author-avatar parts of an editorial social card in Compose. The post text
 * shows a bold title above a caption that is collapsed to four lines until tapped. Expansion state
 * is saved per content uid. The avatar shows a circular remote image when a URL is present, and
 * otherwise a bundled logo, both clipped to the same circle.
 */
@Composable
fun EditorialPostText(
    content: EditorialContent,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    mediaUid: String = content.post?.slides?.firstOrNull()?.mediaUid.orEmpty()
) {
    // Keyed by content.uid, so expansion survives recreation but resets to collapsed when a
    // different item occupies this slot.
    var expanded by rememberSaveable(content.uid) { mutableStateOf(false) }
    Column(
        Modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = content.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp)
        // Blank values fall through as well as nulls: a social caption of "  " skips to the edited
        // caption, then to the teaser.
        val caption = (content.social?.caption?.takeIf { it.isNotBlank() }
            ?: content.source?.editedCaption?.takeIf { it.isNotBlank() }
            ?: content.teaser)
        // The annotated text is rebuilt only when the caption string changes, not on each expand
        // toggle.
        val captionText = remember(caption) { editorialCaptionAnnotated(caption) }
        Text(
            text = captionText,
            maxLines = if (expanded) Int.MAX_VALUE else 4,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable { expanded = !expanded }
        )
        // The button appears only past 160 characters, which this check measures separately from
        // the four-line limit. Tapping the caption itself toggles expansion either way.
        if (caption.length > 160) {
            TextButton(onClick = { expanded = !expanded }) {
                Text(if (expanded) "کمتر" else "ادامهٔ کپشن")
            }
        }
    }
}

@Composable
fun EditorialAuthorAvatar(content: EditorialContent, modifier: Modifier) {
    // An empty or whitespace URL counts as absent, so the logo branch is used.
    val avatar = content.social?.authorAvatarUrl
    // The revision in the key lets a new revision of the same uid load a fresh image instead of
    // reusing the old one.
    if (!avatar.isNullOrBlank()) MovieBoxImage(
        stableKey = "social-author-${content.uid}-${content.revision}",
        title = "تصویر نویسنده",
        modifier = modifier.clip(CircleShape),
        remoteUrl = content.social?.authorAvatarUrl,
    ) else Image(
        painter = painterResource(R.drawable.absolute_cinema_logo), contentDescription = "لوگوی ABSOLUTE CINEMA",
        modifier = modifier.clip(CircleShape), contentScale = ContentScale.Crop
    )
}

/** Rethrows a throwable without a checked-exception declaration. */
private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
    // The erased cast never fails, so the original throwable propagates unchanged.
    @Suppress("UNCHECKED_CAST")
    throw thrown as T
}

/** The post's caption over the slider: the social caption, else the edited source caption, else the teaser. */
@Composable
private fun EditorialCaption(content: EditorialContent) {
    val caption = content.social?.caption?.takeIf { it.isNotBlank() }
        ?: content.source?.editedCaption?.takeIf { it.isNotBlank() }
        ?: content.teaser
    Text(
        remember(caption) { editorialCaptionAnnotated(caption) },
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall,
    )
}
