/*
 * Copies a KbCategory field by field into a KbCollection, with categoryId becoming collectionId.
 * Articles are fetched by that id and sections come from SectionMapper.
 */
package com.synevik.library

internal class CategoryConverter {
    suspend fun convert(model: KbCategory): KbCollection {
        // A new fetcher and mapper are created on every call, so nothing is kept between
        // conversions.
        return KbCollection(
            collectionId = model.categoryId,
            title = model.title,
            slug = model.slug,
            position = model.position,
            description = model.description,
            logo = model.logo,
            metaDescription = model.metaDescription,
            metaKeywords = model.metaKeywords,
            ogDescription = model.ogDescription,
            ogImage = model.ogImage,
            ogTitle = model.ogTitle,
            pageTitle = model.pageTitle,
            createdAt = model.createdAt,
            articles = KbFetcher().fetch(model.categoryId),
            sections = SectionMapper().mapSections(model.sections)
        )
    }
}
