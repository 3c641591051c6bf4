/*
 * Builds the ViewModel factories for three community screens, each given the repository from
 * HttpRepository.getInstance(), so ViewModels created through them reach the network through that
 * repository.
 */
package com.cymezo.group.network

import com.cymezo.group.ui.uiModel.CommunityGuidePageViewModel
import com.cymezo.group.ui.uiModel.CommunityInfoViewModel
import com.cymezo.group.ui.uiModel.CommunityMyPhotoViewModel

object InjectorUtil {


    /** 社区引导页ViewModel工厂 */
    fun getCommunityGuidePageVMFactory(): CommunityGuidePageViewModel.CommunityGuidePageVMFactory {
        // Each call creates a new factory object; only the repository passed in comes from
        // getInstance rather than being constructed here.
        return CommunityGuidePageViewModel.CommunityGuidePageVMFactory(HttpRepository.getInstance())
    }


    /** 社区我的相片ViewModel工厂 */
    fun getCommunityMyPhotoVMFactory(): CommunityMyPhotoViewModel.CommunityMyPhotoVMFactory {
        return CommunityMyPhotoViewModel.CommunityMyPhotoVMFactory(HttpRepository.getInstance())
    }

    /** 社区信息ViewModel工厂 */
    fun getCommunityInfoVMFactory(): CommunityInfoViewModel.CommunityInfoVMFactory {
        return CommunityInfoViewModel.CommunityInfoVMFactory(HttpRepository.getInstance())
    }

}
