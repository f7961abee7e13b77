package com.android.workoutapps;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;

        private anim() {
        }
    }

    public static final class color {
        public static int bg_black = 2131034145;
        public static int bg_card = 2131034146;
        public static int bg_card_light = 2131034147;
        public static int black = 2131034148;
        public static int blue_calendar = 2131034149;
        public static int green_check = 2131034248;
        public static int lime = 2131034251;
        public static int lime_dim = 2131034252;
        public static int orange_fire = 2131035080;
        public static int purple_streak = 2131035089;
        public static int red_obese = 2131035090;
        public static int stroke_dark = 2131035097;
        public static int text_muted = 2131035104;
        public static int text_secondary = 2131035105;
        public static int white = 2131035108;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_arrow_circle = 2131165308;
        public static int bg_badge_advanced = 2131165309;
        public static int bg_badge_beginner = 2131165310;
        public static int bg_badge_intermediate = 2131165311;
        public static int bg_bottom_nav = 2131165312;
        public static int bg_card = 2131165313;
        public static int bg_card_dark = 2131165314;
        public static int bg_card_green_border = 2131165315;
        public static int bg_card_stroke = 2131165316;
        public static int bg_chip_muscle = 2131165317;
        public static int bg_circle_button = 2131165318;
        public static int bg_day_selected = 2131165319;
        public static int bg_delete_button = 2131165320;
        public static int bg_dialog_card = 2131165321;
        public static int bg_dot_active = 2131165322;
        public static int bg_dot_inactive = 2131165323;
        public static int bg_fab_camera = 2131165324;
        public static int bg_gauge_fill = 2131165325;
        public static int bg_gauge_track = 2131165326;
        public static int bg_gradient_bottom_dark = 2131165327;
        public static int bg_icon_check_dark = 2131165328;
        public static int bg_icon_circle_green = 2131165329;
        public static int bg_icon_square_dark = 2131165330;
        public static int bg_icon_square_lime = 2131165331;
        public static int bg_input_field = 2131165332;
        public static int bg_logo_circle = 2131165333;
        public static int bg_milestone_active = 2131165334;
        public static int bg_milestone_icon_inactive = 2131165335;
        public static int bg_milestone_inactive = 2131165336;
        public static int bg_nav_button = 2131165337;
        public static int bg_pill = 2131165338;
        public static int bg_pill_lime = 2131165339;
        public static int bg_pill_outline_lime = 2131165340;
        public static int bg_play_button = 2131165341;
        public static int bg_progress_card = 2131165342;
        public static int bg_qr_frame = 2131165343;
        public static int bg_radio_unselected = 2131165344;
        public static int bg_trainer_thumb = 2131165345;
        public static int ic_alert_triangle = 2131165413;
        public static int ic_arrow_back = 2131165414;
        public static int ic_bolt = 2131165416;
        public static int ic_calendar = 2131165417;
        public static int ic_camera = 2131165424;
        public static int ic_check_circle = 2131165425;
        public static int ic_chevron_left = 2131165426;
        public static int ic_chevron_right = 2131165427;
        public static int ic_circle_outline = 2131165428;
        public static int ic_clock = 2131165430;
        public static int ic_close = 2131165432;
        public static int ic_crown = 2131165433;
        public static int ic_dumbbell = 2131165434;
        public static int ic_dumbbell_vector = 2131165435;
        public static int ic_fire = 2131165438;
        public static int ic_google_logo = 2131165439;
        public static int ic_heart = 2131165440;
        public static int ic_home = 2131165441;
        public static int ic_info = 2131165442;
        public static int ic_launcher_background = 2131165444;
        public static int ic_launcher_foreground = 2131165445;
        public static int ic_menu = 2131165449;
        public static int ic_notification = 2131165455;
        public static int ic_pencil = 2131165459;
        public static int ic_person = 2131165460;
        public static int ic_play = 2131165461;
        public static int ic_target = 2131165463;
        public static int ic_trending_up = 2131165464;
        public static int ic_trophy = 2131165465;
        public static int logo = 2131165466;
        public static int logo_latest = 2131165467;
        public static int styles_schedule = 2131165541;

        private drawable() {
        }
    }

    public static final class id {
        public static int avatarContainer = 2131230814;
        public static int bmiBar = 2131230823;
        public static int bmiRing = 2131230824;
        public static int bottomNav = 2131230826;
        public static int btnAfternoon = 2131230836;
        public static int btnAppSettings = 2131230837;
        public static int btnApplySuggestion = 2131230838;
        public static int btnBack = 2131230839;
        public static int btnBackDetail = 2131230840;
        public static int btnBackScan = 2131230841;
        public static int btnChangeAvatar = 2131230842;
        public static int btnCheckAgain = 2131230843;
        public static int btnCloseDialog = 2131230844;
        public static int btnCloseEditDialog = 2131230845;
        public static int btnCloseHistoryDialog = 2131230846;
        public static int btnClosePointDialog = 2131230847;
        public static int btnCompleteSession = 2131230848;
        public static int btnContinue = 2131230849;
        public static int btnDeleteExercise = 2131230850;
        public static int btnEditAfternoon = 2131230851;
        public static int btnEditEvening = 2131230852;
        public static int btnEditMorning = 2131230853;
        public static int btnEditPickDate = 2131230854;
        public static int btnEditProfile = 2131230855;
        public static int btnEditSession = 2131230856;
        public static int btnEvening = 2131230857;
        public static int btnGetStarted = 2131230858;
        public static int btnGoalScrollLeft = 2131230859;
        public static int btnGoalScrollRight = 2131230860;
        public static int btnGoogle = 2131230861;
        public static int btnImperial = 2131230862;
        public static int btnLogout = 2131230863;
        public static int btnMetric = 2131230864;
        public static int btnMorning = 2131230865;
        public static int btnNextMonth = 2131230866;
        public static int btnNextPage = 2131230867;
        public static int btnNextStep = 2131230868;
        public static int btnNotification = 2131230869;
        public static int btnPlayWorkout = 2131230870;
        public static int btnPrevMonth = 2131230871;
        public static int btnPrevPage = 2131230872;
        public static int btnPrevStep = 2131230873;
        public static int btnRedeemPoint = 2131230874;
        public static int btnResend = 2131230875;
        public static int btnSaveEditChanges = 2131230876;
        public static int btnSaveSchedule = 2131230877;
        public static int btnScheduleWorkout = 2131230878;
        public static int btnShowHistory = 2131230879;
        public static int btnSignOut = 2131230880;
        public static int btnStartJourney = 2131230881;
        public static int btnToggleTorch = 2131230882;
        public static int btnUpdateBmi = 2131230883;
        public static int calendarContainer = 2131230886;
        public static int cardBeginner = 2131230889;
        public static int cardExpert = 2131230890;
        public static int cardGeneralFitness = 2131230891;
        public static int cardIntermediate = 2131230892;
        public static int cardMuscleGain = 2131230893;
        public static int cardMyProgress = 2131230894;
        public static int cardPoint = 2131230895;
        public static int cardScheduled = 2131230896;
        public static int cardSetDay = 2131230897;
        public static int cardSuggestion = 2131230898;
        public static int cardWeightLoss = 2131230899;
        public static int chartCalories = 2131230909;
        public static int chartDuration = 2131230910;
        public static int dot1 = 2131230961;
        public static int dot2 = 2131230962;
        public static int edtConfirmPassword = 2131230979;
        public static int edtEmail = 2131230980;
        public static int edtPassword = 2131230981;
        public static int edtUserName = 2131230982;
        public static int etHeight = 2131230991;
        public static int etWeight = 2131230992;
        public static int freq23 = 2131231016;
        public static int freq45 = 2131231017;
        public static int freq67 = 2131231018;
        public static int gaugeFill = 2131231021;
        public static int gridCalendarDays = 2131231059;
        public static int historyListContainer = 2131231067;
        public static int iconBeginner = 2131231074;
        public static int iconExpert = 2131231075;
        public static int iconGeneralFitness = 2131231076;
        public static int iconIntermediate = 2131231077;
        public static int iconMuscleGain = 2131231078;
        public static int iconWeightLoss = 2131231079;
        public static int imgLogoIcon = 2131231086;
        public static int ivAvatarPhoto = 2131231095;
        public static int ivCenterPhotoLarge = 2131231096;
        public static int ivCrownHome = 2131231097;
        public static int ivCrownProfile = 2131231098;
        public static int ivEditExerciseIcon = 2131231099;
        public static int ivHeroImage = 2131231100;
        public static int ivHistoryStatusGlyph = 2131231101;
        public static int ivHistoryStatusIcon = 2131231102;
        public static int ivSessionIcon = 2131231103;
        public static int ivStepImage = 2131231104;
        public static int ivTrainerPhotoLarge = 2131231105;
        public static int layoutCategoryPills = 2131231110;
        public static int layoutDots = 2131231111;
        public static int layoutGoalPills = 2131231112;
        public static int layoutStepDots = 2131231113;
        public static int layoutTargetMuscles = 2131231114;
        public static int layoutWorkoutList = 2131231115;
        public static int main = 2131231126;
        public static int milestoneContainer1 = 2131231154;
        public static int milestoneContainer2 = 2131231155;
        public static int milestoneContainer3 = 2131231156;
        public static int milestoneContainer4 = 2131231157;
        public static int milestoneIcon1 = 2131231158;
        public static int milestoneIcon2 = 2131231159;
        public static int milestoneIcon3 = 2131231160;
        public static int milestoneIcon4 = 2131231161;
        public static int navAr = 2131231193;
        public static int navHome = 2131231194;
        public static int navProfile = 2131231195;
        public static int navSchedule = 2131231196;
        public static int navWorkout = 2131231197;
        public static int notificationDot = 2131231216;
        public static int previewView = 2131231260;
        public static int radioBeginner = 2131231264;
        public static int radioExpert = 2131231265;
        public static int radioGeneralFitness = 2131231266;
        public static int radioIntermediate = 2131231267;
        public static int radioMuscleGain = 2131231268;
        public static int radioWeightLoss = 2131231269;
        public static int scheduleListContainer = 2131231287;
        public static int scrollGoalPills = 2131231290;
        public static int switchReminder = 2131231350;
        public static int tvAvatar = 2131231403;
        public static int tvAvgDuration = 2131231404;
        public static int tvBackToLogin = 2131231405;
        public static int tvBeginnerTitle = 2131231406;
        public static int tvBenefits = 2131231407;
        public static int tvBestStreak = 2131231408;
        public static int tvBmiCategory = 2131231409;
        public static int tvBmiScore = 2131231410;
        public static int tvBmiStatus = 2131231411;
        public static int tvBmiValue = 2131231412;
        public static int tvCaloriesBurned = 2131231413;
        public static int tvCenterInfo = 2131231414;
        public static int tvCenterTitle = 2131231415;
        public static int tvChangeGoal = 2131231416;
        public static int tvCurrentGoal = 2131231417;
        public static int tvDetailLevelBadge = 2131231418;
        public static int tvDetailTitle = 2131231419;
        public static int tvDuration = 2131231420;
        public static int tvEditExerciseName = 2131231421;
        public static int tvEditSelectedDate = 2131231422;
        public static int tvEmptyState = 2131231423;
        public static int tvExpertTitle = 2131231424;
        public static int tvFreq23 = 2131231425;
        public static int tvFreq45 = 2131231426;
        public static int tvFreq67 = 2131231427;
        public static int tvGeneralFitnessTitle = 2131231428;
        public static int tvGoalPill = 2131231429;
        public static int tvGoalSubtitle = 2131231430;
        public static int tvHistoryEmpty = 2131231431;
        public static int tvHistoryExerciseName = 2131231432;
        public static int tvHistorySessionDate = 2131231433;
        public static int tvIntermediateTitle = 2131231434;
        public static int tvKcal = 2131231435;
        public static int tvLevelBadge = 2131231436;
        public static int tvLogin = 2131231437;
        public static int tvLogoText = 2131231438;
        public static int tvMilestoneSubtitle1 = 2131231439;
        public static int tvMilestoneSubtitle2 = 2131231440;
        public static int tvMilestoneSubtitle3 = 2131231441;
        public static int tvMilestoneSubtitle4 = 2131231442;
        public static int tvMuscleGainTitle = 2131231443;
        public static int tvPointCount = 2131231444;
        public static int tvPointValue = 2131231445;
        public static int tvResult = 2131231446;
        public static int tvScanStatus = 2131231447;
        public static int tvScheduledCount = 2131231448;
        public static int tvSignUp = 2131231449;
        public static int tvStatDuration = 2131231450;
        public static int tvStatKcal = 2131231451;
        public static int tvStatSets = 2131231452;
        public static int tvStepInstruction = 2131231453;
        public static int tvStepNumber = 2131231454;
        public static int tvSubtitle = 2131231455;
        public static int tvSuggestionText = 2131231456;
        public static int tvTitle = 2131231457;
        public static int tvTotalWorkouts = 2131231458;
        public static int tvTrainerInfo = 2131231459;
        public static int tvTrainerTitle = 2131231460;
        public static int tvUserGoal = 2131231461;
        public static int tvUsername = 2131231462;
        public static int tvWeeklyKcalTotal = 2131231463;
        public static int tvWeeklyMinTotal = 2131231464;
        public static int tvWeightLossTitle = 2131231465;
        public static int tvWelcome = 2131231466;
        public static int tvWorkoutTitle = 2131231467;
        public static int txtMonthYear = 2131231468;
        public static int txtSessionDate = 2131231469;
        public static int txtSessionExerciseName = 2131231470;
        public static int txtVerifyDescription = 2131231471;
        public static int vfTrainerInfo = 2131231479;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_admin = 2131427356;
        public static int activity_bmi = 2131427357;
        public static int activity_goal = 2131427358;
        public static int activity_home_workout = 2131427359;
        public static int activity_homepage = 2131427360;
        public static int activity_item_schedule_session = 2131427361;
        public static int activity_login = 2131427362;
        public static int activity_main = 2131427363;
        public static int activity_profile = 2131427364;
        public static int activity_progresspage = 2131427365;
        public static int activity_qr_scan = 2131427366;
        public static int activity_schedule = 2131427367;
        public static int activity_sign = 2131427368;
        public static int activity_user_category = 2131427369;
        public static int activity_verify_email = 2131427370;
        public static int activity_workout_detail = 2131427371;
        public static int bottom_nav = 2131427372;
        public static int dialog_edit_exercise = 2131427391;
        public static int dialog_history = 2131427392;
        public static int dialog_point = 2131427393;
        public static int dialog_trainer_info = 2131427394;
        public static int item_history_row = 2131427415;
        public static int item_recent_activity = 2131427416;
        public static int item_workout_card = 2131427417;
        public static int page_center_info = 2131427477;
        public static int page_trainer_info = 2131427478;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820574;
        public static int default_web_client_id = 2131820611;
        public static int forgot_password = 2131820620;
        public static int g = 2131820621;
        public static int gcm_defaultSenderId = 2131820622;
        public static int good_morning = 2131820735;
        public static int google = 2131820736;
        public static int google_api_key = 2131820737;
        public static int google_app_id = 2131820738;
        public static int google_crash_reporting_api_key = 2131820739;
        public static int google_storage_bucket = 2131820740;
        public static int log_in = 2131820744;
        public static int muscle_gain = 2131820850;
        public static int or = 2131820860;
        public static int password = 2131820861;
        public static int phone_number_username_email = 2131820867;
        public static int progress = 2131820868;
        public static int progress_subtitle = 2131820869;
        public static int project_id = 2131820870;
        public static int sign_up = 2131820884;
        public static int web_client_id = 2131820886;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_WorkoutApps = 2131886199;
        public static int Theme_WorkoutApps = 2131886779;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
