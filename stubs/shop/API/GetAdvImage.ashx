{"version":1,"ImageList":[{"advImage":"/Storage/adv/ad1.png"},{"advImage":"/Storage/adv/ad2.png"}]}
