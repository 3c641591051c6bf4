package com.cymezo.group.network.bean

/** POST OAuth2/organization/organization_id/{id}/email: where to send the group's photos. */
class RequestSentCommunityPictureToMailboxBean {
    var email: String = ""
}
