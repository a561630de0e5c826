/*
 * Bundles every argument of the discovery screen into one object that can be called again and
 * again with a fresh Composer and change value. The constructor captures the view model, the
 * navigation and action callbacks, the query, the filter, loading and error state, the section and
 * item lists, the editorial repository and the Int values value through value7. invoke passes all
 * of them, unchanged and in the same order, to discoveryScreenContent. Because the fields are
 * fixed at construction, every call renders from the same snapshot, and only composer and changed
 * differ between calls.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.runtime.Composer
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoverySection
import com.example.streamingapp.domain.model.CatalogFilterOptions

/**
 * Implements (Composer, Int) -> Unit so it can be stored and invoked wherever a function of that
 * shape is expected. Only invoke reads the fields and none is ever reassigned, so rendering
 * different state, such as a new query or item list, needs a new instance.
 */
class DiscoveryScreenRestartLambda(
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val onBack: () -> Unit,
    private val onFilterChange: (DiscoveryFilterState) -> Unit,
    private val onClearFilters: () -> Unit,
    private val onRetry: () -> Unit,
    private val onRefresh: () -> Unit,
    private val query: String,
    private val onClearQuery: () -> Unit,
    private val isSearching: Boolean,
    private val filterOptions: CatalogFilterOptions,
    private val sections: List<DiscoverySection>,
    private val onWhy: (String) -> Unit,
    private val items: List<DiscoveryContentItem>,
    private val isLoading: Boolean,
    private val hasError: Boolean,
    private val onShowMore: (String) -> Unit,
    private val onSelectTab: (DiscoveryTab) -> Unit,
    private val onSelectFilter: (DiscoveryPrimaryFilter) -> Unit,
    private val onToggleFilters: () -> Unit,
    private val onSort: (DiscoverySort) -> Unit,
    private val onCategory: (String) -> Unit,
    private val showFilters: Boolean,
    private val isCompact: Boolean,
    private val onClose: () -> Unit,
    private val onItemSelected: (DiscoveryContentItem) -> Unit,
    private val onItemLongPress: (DiscoveryContentItem) -> Unit,
    private val editorialRepository: EditorialRepository,
    private val onEditorialItem: (DiscoveryItem) -> Unit,
    private val onEditorialRefresh: () -> Unit,
    private val content: (Any, String?) -> Unit,
    private val tab: DiscoveryContentTab,
    private val onScrollToTop: () -> Unit,
    private val onReset: () -> Unit,
    private val isExpanded: Boolean,
    private val value: Int,
    private val value2: Int,
    private val value3: Int,
    private val value4: Int,
    private val value5: Int,
    private val value6: Int,
    private val value7: Int,
) : (Composer, Int) -> Unit {

    // The arguments are positional, and many share a type, such as the several () -> Unit
    // callbacks and value through value7. Adding, removing or reordering a field without matching
    // discoveryScreenContent's parameter order could send a value to the wrong parameter and still
    // compile. composer and changed always go last.
    override fun invoke(composer: Composer, changed: Int) =
        discoveryScreenContent(
            this.viewModel,
            this.onOpenContent,
            this.onBack,
            this.onFilterChange,
            this.onClearFilters,
            this.onRetry,
            this.onRefresh,
            this.query,
            this.onClearQuery,
            this.isSearching,
            this.filterOptions,
            this.sections,
            this.onWhy,
            this.items,
            this.isLoading,
            this.hasError,
            this.onShowMore,
            this.onSelectTab,
            this.onSelectFilter,
            this.onToggleFilters,
            this.onSort,
            this.onCategory,
            this.showFilters,
            this.isCompact,
            this.onClose,
            this.onItemSelected,
            this.onItemLongPress,
            this.editorialRepository,
            this.onEditorialItem,
            this.onEditorialRefresh,
            this.content,
            this.tab,
            this.onScrollToTop,
            this.onReset,
            this.isExpanded,
            this.value,
            this.value2,
            this.value3,
            this.value4,
            this.value5,
            this.value6,
            this.value7,
            composer,
            changed,
        )
}
