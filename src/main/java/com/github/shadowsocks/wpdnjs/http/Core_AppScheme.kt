package com.github.shadowsocks.wpdnjs.http

class Core_AppScheme {

    // 공통 파라미터
    abstract class CommParam {
        companion object {
            val SERVICE = "service" // 앱이름
            val OS_KIND = "os_kind" // 안드로이드,아이폰
            val OS_VER = "os_ver" // os 버전
            val DEVICE_ID = "device_id" // 디바이스 아이디
            val DEVICE_NAME = "device_name" // 디바이스 이름
            val APP_PACKAGE = "app_package" // 앱 패키지명
            val APP_VERSION = "app_version" // 앱 버전
            val UID = "uid" // 앱 고유 아이디
            val SELECT_LANG = "select_lang" // 언어
            val PROT_VER = "prot_ver" // 통신 프로토콜 버전
            val LOGIN_IDX = "login_idx" // 로그인한 회원 seq
            val SESSION_TOKEN = "session_token" // 해당 회원의 세션토큰
        }
    }

    abstract class CommResultValue {
        companion object {
            /**
             * Sent as prot_ver on every request.
             */
            val PROT_VER = "1000"
        }
    }

    /**
     * URL is a path appended to the API base URL, not a full address.
     */
    object SendPing {
        val URL = "/ping"
        object ResultValue: CommResultValue() { // 결과 코드값
            val S001 = "S001"
        }
    }
}
