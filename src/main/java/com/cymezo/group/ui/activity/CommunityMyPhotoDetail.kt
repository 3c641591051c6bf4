package com.cymezo.group.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.cymezo.group.ui.uiModel.UpImageViewModel

class CommunityMyPhotoDetail : ComponentActivity(){

    /**
     * Created on first access and scoped to this activity, so it survives configuration changes.
     */
    private val mUpImageViewModel : UpImageViewModel by lazy{
        ViewModelProvider(this).get(UpImageViewModel::class.java)
    }

}
