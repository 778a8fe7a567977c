package jp.gr.java_conf.alpha.butterfly_demo;

/* アニメーション状態保存構造体に類するもの */
public class AnimationState {
	/**
	 * Per-sprite state; all positions and sizes are integers, and only the scale is a float,
	 * defaulting to 1.0.
	 */
	int iAnimationType;/* アニメの種類 */
	int iState;/* 状態 */
	int iPositionX; /* 位置 */
	int iPositionY;
	int iPositionCX;/* 中心位置 */
	int iPositionCY;
	int iHalfWidth;/* 基準画像による半幅 */
	int iHalfHeight;
	int iHalfDiagonal;/* 動かしても中心から常に外接する最短距離 */
	int iDirection;/* 向き */
	int iAnimation;/* アニメーション種類 */
	int iBitmapNumber;/* 先頭画像番号 */
	int iStepNumber;/* アニメステップ */
	float fRandomScale;/* 乱数による比率 */

	AnimationState() {
		iAnimationType = 0;
		iState = 0;/* 状態 */
		iPositionX = 0; /* 位置 */
		iPositionY = 0;
		iPositionCX = 0;/* 中心位置 */
		iPositionCY = 0;
		iHalfWidth = 0;/* 基準画像による半幅 */
		iHalfHeight = 0;
		iHalfDiagonal = 0;/* 動かしても中心から常に外接する最短距離 */
		iDirection = 0;/* 向き */
		iAnimation = 0;/* アニメーション種類 */
		iBitmapNumber = 0;/* 先頭画像番号 */
		iStepNumber = 0;/* アニメステップ */
		fRandomScale = 1.0F;/* 乱数による比率 */
	}

}
