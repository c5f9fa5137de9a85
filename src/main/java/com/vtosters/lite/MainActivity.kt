package com.vtosters.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

/** The launcher: one entry per screen of the program; a tap opens that screen. */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        list.tag = LIST_TAG
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, SCREENS.map { it.first })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, SCREENS[position].second))
        }
        setContentView(list)
    }

    companion object {
        const val LIST_TAG = "screens"

        /** Title and screen of each entry. */
        val SCREENS: List<Pair<String, Class<out Activity>>> = listOf(
            "Images" to ImagesActivity::class.java,
        )
    }
}
