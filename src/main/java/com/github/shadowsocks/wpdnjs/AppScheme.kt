package com.github.shadowsocks.wpdnjs

/**
 * Request paths and parameter keys are grouped per endpoint. Each constant's string is what is
 * sent, so renaming a constant leaves requests unchanged but changing its string does not.
 */
class AppScheme {

    abstract class CommDefaultValue{
        companion object {}
    }

    abstract class CommParam{
        companion object {
            // Protocol 별 공통 변수
            val SERVICE = "service"             // 서비스 구분
            val OS_KIND = "os_kind"            // OS 종류
            val OS_VER = "os_ver"               // OS 버전
            val DEVICE_ID = "device_id"         // 폰고유 아이디
            val DEVICE_NAME = "device_name"     // 폰 명
            val APP_PACKAGE = "app_package"     // 앱패키지명
            val APP_VERSION = "app_version"     // 앱버전
            val UID = "uid"                     // 회원 PK
            val SELECT_LANG = "select_lang"     // 선택 언어
            val PROT_VER = "prot_ver"           // 프로토콜 버전
            val MemberIdx = "memberIdx" // 회원번호

            val SESSION_TOKEN = "session_token" // 세션 토큰


        }
    }
    abstract class CommResultValue {
        companion object {}
    }

// <editor-fold desc="1. 기능 별 프로토콜 리스트">
    // getServerInfo
    object GetServerInfo
    {
        // This endpoint defines only a result code and no URL.
        object ResultValue : CommResultValue() {
            val S001:String = "S001"
        }
    }

    // insertPushToken
    object SendPushToken
    {
        val URL:String      = "/insertPushToken"
        // These keys sit in a companion of an abstract class, while JoinSendAuthCode and
        // SendRecommSet use a Param object. Both are referenced by type name, and the shared keys
        // stay in CommParam's companion.
        abstract class Param : CommParam() {
            companion object {
                val PUSH_TOKEN = "push_token"    // 푸쉬토큰
            }
        }


    }

    // checkVersion
    object VersionCheck
    {
        val URL:String      = "/checkVersion"
        object ResultValue : CommResultValue() {
            val S001:String   = "S001"
        }
    }

    // joinSendAuthCode
    object JoinSendAuthCode
    {
        val URL:String = "/joinSendAuthCode"

        object DefaultValue : CommDefaultValue()
        {
            val SIGNUP = "SIGNUP"
        }

        object Param : CommParam() {
            val MOBILE_COUNTRY_DIAL    = "mobile_country_dial" // 국가당 국가 코드
            val MOBILE_NUMBER           = "mobile_number"       // 휴대폰 번호
            val USAGE_KIND              = "usage_kind"          // 사용 처
        }
        object ResultValue : CommResultValue() {
            val S001:String   = "S001"
            val E999:String   = "E999"
        }
    }

    // joinMember
    object JoinMember
    {
        val URL:String = "/joinMember"

        object DefaultValue : CommDefaultValue()
        {
            val SIGNUP = "SIGNUP"
        }
        
        abstract class Param : CommParam() {
            companion object {
                // ID / 패스워드 / 국가당 국가 코드 / 핸드폰 / 인증번호
                val MemberId = "memberId"
                val PW = "memberPw"
                /**
                 * These keys differ from JoinSendAuthCode's: countryNumber and mobile here,
                 * mobile_country_dial and mobile_number there. Each endpoint's names must be kept
                 * as written.
                 */
                val MOBILE_COUNTRY_DIAL = "countryNumber"   // 핸드폰 지역번호
                val MOBILE_NUMBER = "mobile"                // 핸드폰 번호
                val SMS_AUTHCODE = "certifyNum"             // 핸드폰 인증번호
                val AUTHCODE = "authcode"
                val USAGE_KIND = "usage_kind"               // 사용 처
            }
        }
        // Result codes are scoped per endpoint. S001 recurs, but E-codes such as E502 here and
        // E002 in RequestSignIn carry meanings specific to their endpoint.
        object ResultValue : CommResultValue() {
            val S001:String = "S001"    // 요청 성공
            val E502:String = "E502"    // 인증번호 발송 성공, 이미 가입된 회원

            val E999:String = "E999"
        }
    }


    // loginByApp
    object RequestSignIn
    {
        val URL:String = "/loginByApp"
        abstract class Param: CommParam() {
            companion object {
                val ID = "id"
                val PW = "pw"
            }
        }

        object ResultValue : CommResultValue() {
            val S001:String = "S001"    //로그인성공
            val S002:String = "S002"    //로그인성공 회원번호 넘어옴,최초회원가입가능

            val E002:String = "E002"    //계정 중복 삭제 -이미 다른 기기에서 로그인 중
            val E003:String = "E003"    //계정 탈퇴 -해당 계정 정보가 없음
            val E004:String = "E004"    //계정 에러 -패스워드 정보가 올바르지 않음

            val E999:String = "E999"    // 예외 상황
        }
    }

    object GetMemberInfo
    {
        val URL:String = "/getMemberInfo"
    }



    object VpnServerList
    {
        val URL:String = "/vpnServerList"
    }



// </editor-fold>desc="1. 기능 별 프로토콜 리스트">

// <editor-fold desc="2. 타 기능 프로토콜 리스트">
    // Recom
    object SendRecommSet
    {
        val URL:String = "/recomset"
        object Param : CommParam() {
            val RECOM_IDX              = "recom_idx" // 추천코드
        }
        object ResultValue : CommResultValue() {
            val S001:String   = "S001"
        }
    }

// </editor-fold>desc="2. 타 기능 프로토콜 리스트">
}
