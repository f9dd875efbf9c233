/*
 * Flattens a knowledge-base collection into one list of CollectionItem rows, each tagged with a
 * layoutType: 0 for the collection header, 1 for a section header, 2 for an article and 3 for a
 * hidden-articles counter. Sections come first, in their given order. Each section shows up to
 * three articles, then its remaining articles marked gone, then a counter row. The collection's
 * own loose articles are appended last.
 */
package com.synevik.library

internal class CategoryItemsBuilder {

    suspend fun buildItems(item: KbCollection): List<CollectionItem> {
        val itemsList = mutableListOf(
            CollectionItem(
                layoutType = 0,
                title = item.title,
                description = item.description
            )
        )
        // Each section emits its header row first; the section slug travels in the description
        // field.
        item.sections.forEach { section ->
            itemsList.add(
                CollectionItem(
                    layoutType = 1,
                    title = section.title,
                    description = section.slug,
                    sectionId = section.id
                )
            )
            // Splits at three. With 5 articles, primary holds indices 0..2 and secondary holds
            // 3..4. With 2 articles, take returns both and the size check skips subList, so
            // secondary is empty.
            val primaryArticles = section.articles.take(3)
            val secondaryArticles = if (section.articles.size - 3 > 0) {
                section.articles.subList(3, section.articles.size)
            } else {
                listOf()
            }
            // Only the last primary article is flagged last-in-category, and only when no hidden
            // articles follow it.
            primaryArticles.forEachIndexed { i, article ->
                itemsList.add(
                    CollectionItem(
                        layoutType = 2,
                        title = article.title,
                        description = article.description,
                        articleId = article.id,
                        isLastInCategory = i == primaryArticles.lastIndex && secondaryArticles.isEmpty()
                    )
                )
            }
            // Hidden articles carry parentSectionId, the same id the section's counter row
            // carries.
            secondaryArticles.forEach { article ->
                itemsList.add(
                    CollectionItem(
                        layoutType = 2,
                        title = article.title,
                        description = article.description,
                        articleId = article.id,
                        parentSectionId = section.id,
                        gone = true
                    )
                )
            }
            // The counter row is added only when something is hidden: 5 articles gives
            // hiddenArticlesCount 2.
            if (section.articles.size > 3) {
                itemsList.add(
                    CollectionItem(
                        layoutType = 3,
                        hiddenArticlesCount = section.articles.size - 3,
                        parentSectionId = section.id
                    )
                )
            }
        }
        // Loose articles get their own first and last flags, counted over item.articles alone. An
        // empty list adds no rows.
        item.articles.forEachIndexed { i, article ->
            itemsList.add(
                CollectionItem(
                    layoutType = 2,
                    title = article.title,
                    description = article.description,
                    articleId = article.id,
                    isFirstInCategory = i == 0,
                    isLastInCategory = i == item.articles.lastIndex
                )
            )
        }
        return itemsList
    }

    companion object {

    }

}
