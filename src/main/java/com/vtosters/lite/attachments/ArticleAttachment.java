/*
 * Wraps an Article as an Attachment and exposes it unchanged through a getter.
 */
package com.vtosters.lite.attachments;

import com.vk.dto.common.Article;
import com.vk.dto.common.Attachment;

public class ArticleAttachment extends Attachment {
    private final Article article;

    public ArticleAttachment(Article article) {
        this.article = article;
    }

    public Article getArticle() { return article; }
}
