package com.vk.im.ui.views

/**
 * Хранит радиусы углов по часовой стрелке [topLeft], [topRight], [bottomRight], [bottomLeft]
 */
class Corners(
        /**
         * Радиус левого верхнего угла
         */
        var topLeft: Int = 0,

        /**
         * Радиус правого верхнего угла
         */
        var topRight: Int = 0,

        /**
         * Радиус левого нижнего угла
         */
        var bottomLeft: Int = 0,

        /**
         * Радиус правого нижнего угла
         */
        var bottomRight: Int = 0) {

    companion object

    /**
     * Устанавливает [radius] углам, отмеченным в [bitFlags]
     * (1 — левый верхний, 2 — правый верхний, 4 — левый нижний, 8 — правый нижний).
     * При нулевых флагах сбрасывает все углы в ноль.
     */
    fun setRadius(radius: Int, bitFlags:Int):Corners{
        if((bitFlags and 0x1) > 0) topLeft = radius
        if((bitFlags and 0x2) > 0) topRight = radius
        if((bitFlags and 0x4) > 0) bottomLeft = radius
        if((bitFlags and 0x8) > 0) bottomRight = radius
        if(bitFlags==0){
            topLeft=0
            topRight=0
            bottomLeft=0
            bottomRight=0
        }
        return this
    }
	
	fun setAll(topLeft:Int= this.topLeft, topRight: Int= this.topRight, bottomLeft: Int= this.bottomLeft, bottomRight: Int= this.bottomRight) :Corners{
		this.topLeft = topLeft
		this.topRight = topRight
		this.bottomLeft = bottomLeft
		this.bottomRight = bottomRight
        return this
	}
	
	fun copyFrom(corners: Corners):Corners{
		this.topLeft = corners.topLeft
		this.topRight = corners.topRight
		this.bottomLeft = corners.bottomLeft
		this.bottomRight = corners.bottomRight
        return this
	}
	
	/**
	 * Возвращает true, если все углы имеют одинаковый радиус
	 */
	fun isSquare(): Boolean {
		return topLeft == topRight && topRight == bottomRight && bottomLeft == bottomRight
	}
	
	/**
	 * Возвращает true, если все углы имеют нулевой радиус.
	 */
	fun isZero(): Boolean {
		return topLeft == 0 && isSquare()
	}
	
	/**
	 * Устанавливает все углы в ноль.
	 */
	fun reset() {
		setRadius(0,0)
	}
	
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		
		if (other !is Corners) return false
		
		if (topLeft != other.topLeft) return false
		if (topRight != other.topRight) return false
		if (bottomLeft != other.bottomLeft) return false
		if (bottomRight != other.bottomRight) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		var result = topLeft
		result = 31 * result + topRight
		result = 31 * result + bottomLeft
		result = 31 * result + bottomRight
		return result
	}
	
	override fun toString(): String {
		return "Corners(topLeft=$topLeft, topRight=$topRight, bottomLeft=$bottomLeft, bottomRight=$bottomRight)"
	}
	
}
