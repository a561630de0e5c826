/*
 * Pages editorial social content and categories through Compose state holders the caller owns and
 * passes into every call. Small helpers read and write those holders, suspend loaders fetch pages
 * from EditorialRepository and merge them into the held lists, and handlers launch the loaders in
 * a given CoroutineScope. Each loader treats its loading flag as a reentry guard: it is set before
 * the request and cleared in finally. The guard and page counters only work if the same state
 * objects are passed on every call.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
