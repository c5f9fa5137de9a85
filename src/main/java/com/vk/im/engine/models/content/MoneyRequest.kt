package com.vk.im.engine.models.content

/** What a money request asks for: from one person, or from each member of a chat. */
sealed class MoneyRequest(val amount: Long, val currency: String)

class MoneyRequestPersonal(amount: Long, currency: String) : MoneyRequest(amount, currency)

class MoneyRequestChat(amount: Long, currency: String) : MoneyRequest(amount, currency)
