[{"name":"首页","url":"/wapMall/Index.aspx","image":"/Storage/foot/home.png","overimage":"/Storage/foot/home_on.png"},
{"name":"购物车","url":"/wapMall/Cart.aspx","image":"/Storage/foot/cart.png","overimage":"/Storage/foot/cart_on.png"},
{"name":"我的","url":"/wapMall/Member.aspx","image":"/Storage/foot/member.png","overimage":"/Storage/foot/member_on.png"}]
